/*
 * Supplies three tab pages to a ViewPager2 from one list of fragments, built once when the adapter
 * is created. createFragment hands back those same instances, and getFragment reaches them by the
 * same position.
 */
package ipcm.calc.nrate

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import ipcm.calc.nrate.fragments.CalculatorFragment
import ipcm.calc.nrate.fragments.GuidelineFragment
import ipcm.calc.nrate.fragments.NCreditFragment

class TabAdapter(fragment: FragmentActivity)
    : FragmentStateAdapter(fragment) {
        private var instantiatedFragment: MutableList<Fragment> = mutableListOf<Fragment>(
            CalculatorFragment(),
            GuidelineFragment(),
            NCreditFragment()
        )

    /**
     * This count is fixed at 3 and must match the size of the fragment list.
     */
    override fun getItemCount(): Int {
        return 3
    }

    override fun createFragment(position: Int): Fragment {
        return when(position) {
            0 -> instantiatedFragment[0]
            1 -> instantiatedFragment[1]
            2 -> instantiatedFragment[2]
            else -> CalculatorFragment()
        }
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside 0 to 2.
     */
    fun getFragment(position: Int) : Fragment {
        return instantiatedFragment[position]
    }
}
