package app.device

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.util.isHttp
import app.util.launchCustomTab

/** Opens web links in a Custom Tab when it has an Activity, and everything else with an ACTION_VIEW intent. */
class ExternalLinkNavigator(private val context: Context) : LinkNavigator {
    override fun open(url: String): Boolean {
        val uri = Uri.parse(url)
        return (uri.isHttp() && (context as? Activity)?.launchCustomTab(uri) == true) || view(uri)
    }

    override fun openDirect(url: String) {
        view(Uri.parse(url))
    }

    override fun openLink(url: String) {
        view(Uri.parse(url))
    }

    private fun view(uri: Uri): Boolean = try {
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (_: ActivityNotFoundException) {
        false
    }
}
