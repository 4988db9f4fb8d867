/*
 * History screen registered with the router under scheme showfun, host app, path /main/history; it
 * only inflates its layout and handles the Up button.
 */
package media.ake.showfun.main.history

import android.os.Bundle
import android.view.MenuItem
import com.bravovio.router.annotation.Router
import com.bravovio.router.annotation.Routers
import media.ake.showfun.base.ImmersiveBaseActivity
import media.ake.showfun.main.R

@Routers(
    desc = "ShowFun 历史",
    routers = [Router(host = "app", path = "/main/history", scheme = "showfun")]
)
class HistoryActivity : ImmersiveBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_history)

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up button just finishes this activity; every other item goes to the default
        // handling.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
