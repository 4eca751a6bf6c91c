/*
 * Shows a full-screen bottom-sheet dialog built from PrivacySheetParams, with a title, subtitle,
 * actions and footer. Factory.show tracks at most one sheet. It returns the tracked sheet when
 * that sheet is still showing with equal params, dismisses it when the params differ, and
 * otherwise creates and shows a new one. Tapping an action either opens a URL or copies text to
 * the clipboard, and the close button dismisses the dialog.
 */
package ui.privacy

import android.app.Dialog
import android.content.ClipData
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import common.ErrorReporter
import io.bidmachine.rendering.R
import java.lang.ref.WeakReference
import ui.model.PrivacySheetParams
import ui.model.PrivacySheetParams.Action
import ui.model.PrivacySheetParams.ActionType
import ui.sheet.BottomSheetView
import util.ClipboardHelper
import util.Navigation

internal class PrivacySheet private constructor(context: Context, private val params: PrivacySheetParams) : Dialog(
    context,
    R.style.Bm_BottomSheetDialog
) {

    companion object Factory {

        /**
         * Held weakly so the tracked dialog, and the context it holds, can still be
         * garbage-collected.
         */
        private var currentSheet = WeakReference<PrivacySheet>(null)

        fun show(context: Context, privacySheetParams: PrivacySheetParams): PrivacySheet {
            currentSheet.get()?.let {
                if (it.isShowing) {
                    if (it.params == privacySheetParams) {
                        return it
                    } else {
                        it.dismiss()
                    }
                }
            }
            // A tracked sheet that is no longer showing is never reused; a new one replaces it.
            val sheet = PrivacySheet(context, privacySheetParams)
            currentSheet = WeakReference(sheet)
            // A failing show is reported instead of thrown, and the sheet is returned either way,
            // so a caller may get a sheet that never appeared.
            runCatching { sheet.show() }.onFailure { ErrorReporter.report(it) }
            return sheet
        }
    }

    private val sheet by lazy { BottomSheetView(context) }

    init {
        // The no-title feature must be requested before any content is set, so this runs at
        // construction instead of in onCreate.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sheet.setOnCloseClickListener { dismiss() }
        setContentView(sheet)
        window?.let {
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // A match-parent layout plus edge-to-edge drawing lets the sheet view cover the whole
            // screen, behind the system bars too.
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            applyEdgeToEdge(it)
        }
        bindParams(params)
    }

    private fun applyEdgeToEdge(window: Window) {
        // API 30 and up use setDecorFitsSystemWindows; older versions add the deprecated layout
        // flags to the existing ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        } else {
            val decorView = window.decorView
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility = (
                    decorView.systemUiVisibility
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    )
        }
    }

    private fun bindParams(params: PrivacySheetParams) {
        sheet.setTitle(params.title)
        sheet.setSubtitle(params.subtitle)
        sheet.setActions(params.actions) { handleAction(it) }
        sheet.setFooter(params.footerPrimary, params.footerSecondary)
    }

    private fun handleAction(action: Action) {
        val value = action.value
        // Action types other than redirect and copy do nothing.
        when (action.type) {
            ActionType.REDIRECT -> openRedirect(value)
            ActionType.COPY_TO_CLIPBOARD -> copyToClipboard(value)
            else -> {
                // no-op
            }
        }
    }

    private fun copyToClipboard(text: String) {
        // Failures and a null clipboard manager are ignored silently, unlike show failures, which
        // are reported.
        runCatching {
            ClipboardHelper
                .clipboardManager(context)
                ?.setPrimaryClip(ClipData.newPlainText("", text))
        }
    }

    private fun openRedirect(value: String) {
        // A URL that cannot be opened is ignored without being reported.
        runCatching {
            Navigation.openUrl(context, value)
        }
    }
}
