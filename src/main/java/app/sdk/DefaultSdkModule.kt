/*
 * Builds the diagnostic reporter and the ad tracking objects for an SDK session. In debug mode the
 * reporter is an AdDiagnosticsReporter that combines a cache stamped with this module's timestamp,
 * session id and app package name, the container's ad config, and an uploader built once on first
 * need. Each tracking object wraps its own TrackingUrlSender, which pairs the container's API
 * client with the diagnostic reporter passed in. The container's SDK module must be resolvable
 * before any factory method runs.
 */
package app.sdk

import app.di.Container
import logging.Flags
import ads.DiagnosticEventUploader
import ads.EventAdLoaderSink
import ads.ImpressionTracker
import ads.ProgressTracker
import ads.TrackerDelegate
import ads.TrackingUrlSender
import ads.diagnostics.AdDiagnosticsReporter
import ads.diagnostics.DiagnosticReporter
import ads.diagnostics.NoOpDiagnosticsListener
import ad.events.DiagnosticsCache
import app.data.DiagnosticEventMapper
import app.util.newUuid
import app.util.utcNow
import ads.model.VideoTracking
import ads.core.AdLoaderSink
import ads.domain.AnalyticsSink
import ads.domain.EventReporter
import app.tracking.ImpressionTracking

class DefaultSdkModule : ExperienceFactory {

    /**
     * Set once per module instance, so every reporter it creates shares the same timestamp and
     * session id.
     */
    private val timestamp: String = utcNow()
    private val sessionId = newUuid()

    // The uploader is only built on first use
    private val analyticsLazy: Lazy<*> = lazy { createDiagnosticUploader() }

    /**
     * The first read runs createDiagnosticUploader, and later reads return that same uploader.
     */
    private val analytics get() = (analyticsLazy.value) as AnalyticsSink

    /**
     * Evaluated on every call, so a flag change affects only later createDiagnosticReporter calls. Reporters
     * already returned keep their type.
     */
    private val isDebugMode: Boolean
        get() = Flags.isLoggingEnabled() ||
                DefaultProviders.getDefaultOptions().isDebug()

    /**
     * Each call builds a new TrackingUrlSender, so trackers made from separate calls share no
     * sender.
     */
    private fun createEventSink(diagnosticReporter: DiagnosticReporter): EventReporter {
        return ImpressionTracker(createReporterBridge(diagnosticReporter))
    }

    private fun createReporterBridge(diagnosticReporter: DiagnosticReporter): TrackingUrlSender {
        return TrackingUrlSender(Container.ContainerHolder.getSdkModule().getApiClient(), diagnosticReporter)
    }

    // Diagnostics are only reported in debug mode; otherwise a no-op reporter is returned
    override fun createDiagnosticReporter(): DiagnosticReporter {

        return if (isDebugMode) {
            // Each debug call gets a new cache, but all of them carry the same session values.
            val diagnosticsReporter = DiagnosticsCache()
            diagnosticsReporter.setTimestamp(timestamp)
            diagnosticsReporter.setSessionId(sessionId)
            diagnosticsReporter.setAppId(Container.ContainerHolder.getSdkModule().getAppVersionInfo().packageName)

            val config = Container.ContainerHolder.getSdkModule().getAdConfig()
            // Reading analytics only here means the uploader is built when the first debug
            // reporter is created, never in non-debug mode.
            AdDiagnosticsReporter(analytics, diagnosticsReporter, config)
        } else {
            NoOpDiagnosticsListener()
        }
    }

    /**
     * This and createAdLoaderSink each wrap a separate ImpressionTracker, even when given the same
     * reporter.
     */
    override fun createImpressionTracking(diagnosticReporter: DiagnosticReporter): ImpressionTracking =
        TrackerDelegate(createEventSink(diagnosticReporter))

    override fun createProgressTracker(
        assetUri: String,
        tracking: VideoTracking,
        diagnosticReporter: DiagnosticReporter
    ): ProgressTracker {
        return ProgressTracker(assetUri, tracking, createReporterBridge(diagnosticReporter))
    }

    override fun createAdLoaderSink(diagnosticReporter: DiagnosticReporter): AdLoaderSink {
        return EventAdLoaderSink(createEventSink(diagnosticReporter))
    }

    companion object {
        private fun createDiagnosticUploader(): DiagnosticEventUploader {
            // The container is read on first use, not when this module is built.
            val utility = Container.ContainerHolder.getSdkModule()
            return DiagnosticEventUploader(
                utility.getApiClient(),
                DiagnosticEventMapper(utility.getSystemInfoSource(), utility.getAppVersionInfo(), DefaultProviders.getDefaultOptions())
            )
        }
    }
}
