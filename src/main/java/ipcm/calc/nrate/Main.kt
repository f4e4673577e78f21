package ipcm.calc.nrate

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class Main : AppCompatActivity() {

    private lateinit var tabAdapter: TabAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabAdapter = TabAdapter(this)
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)!!
        viewPager.adapter = tabAdapter
        val titles = resources.getStringArray(R.array.tab_titles)
        TabLayoutMediator(findViewById<TabLayout>(R.id.tabLayout)!!, viewPager) { tab, position ->
            tab.text = titles[position]
        }.attach()
    }

    companion object {
        fun hideKeyboard(view: View) {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
