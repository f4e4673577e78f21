/*
 * A page that only inflates its N credit layout and has no logic.
 */
package ipcm.calc.nrate.fragments

import androidx.fragment.app.Fragment
import ipcm.calc.nrate.R

class NCreditFragment : Fragment(R.layout.fragment_ncredit)
