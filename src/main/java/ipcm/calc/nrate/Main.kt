/*
 * Hosts a tabbed pager and the options menu. onCreate binds a TabAdapter to the ViewPager2 and has
 * TabLayoutMediator label each tab from the tab_titles array by position. The email item asks page
 * 0 for a send intent and wraps it in a chooser.
 */
package ipcm.calc.nrate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import ipcm.calc.nrate.fragments.CalculatorFragment

class Main : AppCompatActivity() {

    /**
     * This is lateinit and is set only in onCreate, so the menu handler must not run before that.
     */
    private lateinit var tabAdapter: TabAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabAdapter = TabAdapter(this)
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)!!
        viewPager.adapter = tabAdapter
        val titles = resources.getStringArray(R.array.tab_titles)
        // titles is indexed by position, so the array needs an entry for every page the adapter
        // offers.
        TabLayoutMediator(findViewById<TabLayout>(R.id.tabLayout)!!, viewPager) { tab, position ->
            tab.text = titles[position]
        }.attach()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.email) {
            // The cast requires page 0 to be the calculator. When the intent is null nothing
            // starts, yet true is still returned, so the click is consumed.
            val intent = (tabAdapter.getFragment(0) as CalculatorFragment).email()
            if (intent != null)
                startActivity(Intent.createChooser(intent, getString(R.string.email)))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        fun hideKeyboard(view: View) {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
