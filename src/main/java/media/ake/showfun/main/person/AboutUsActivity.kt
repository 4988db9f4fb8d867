/*
 * Shows an about screen whose toolbar up arrow closes it, whose version label shows the installed
 * package's version name, and whose email row opens an app chooser for a mailto message. Both the
 * version lookup and the email launch swallow their failure, so a failed lookup leaves the label
 * with its layout text, and a device with no mail handler does nothing on tap.
 */
package media.ake.showfun.main.person

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.constraintlayout.widget.ConstraintLayout
import com.bravovio.router.annotation.Router
import com.bravovio.router.annotation.Routers
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import media.ake.showfun.base.ImmersiveBaseActivity
import media.ake.showfun.main.R

/**
 * 关于我们页面
 */
@Routers(
        desc = "关于我们页面",
        routers = [Router(
                scheme = "showfun",
                host = "app",
                path = "/main/about"
        )]
)
class AboutUsActivity : ImmersiveBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        title = ""
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        try {
            // getPackageInfo throws NameNotFoundException when this package name is not found; the
            // catch below then leaves the version label untouched.
            val pInfo = packageManager.getPackageInfo(application.packageName, PackageManager.GET_ACTIVITIES)
            findViewById<TextView>(R.id.version).text = getString(R.string.app_version_text, pInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
        }
        findViewById<ConstraintLayout>(R.id.email_item).setOnClickListener {
            try {
                // ACTION_SENDTO with a mailto URI only matches apps that handle mailto; the
                // recipient address comes from a string resource.
                val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.show_fun_email), null))
                startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"))
            } catch (e: ActivityNotFoundException) {
                // cannot send email for some reason
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow enabled in onCreate; finish() closes this screen, and
        // every other item goes to the default handling.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
