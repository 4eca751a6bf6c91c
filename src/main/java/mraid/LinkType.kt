package mraid

import android.net.Uri
import app.util.isExternal
import app.util.isMraid

enum class LinkType {
    EXTERNAL_REDIRECTION,
    MRAID,
    ;

    companion object {
        /**
         * External redirection is checked first; an mraid: link is never one. Returns null when
         * neither matches.
         */
        fun parse(uri: Uri): LinkType? {
            if (uri.isExternal() && !uri.isMraid()) {
                return EXTERNAL_REDIRECTION
            } else if (uri.isMraid()) {
                return MRAID
            } else {
                return null
            }
        }
    }
}
