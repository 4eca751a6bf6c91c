/*
 * Declares factories for ad-experience helpers. Three of the four factories take a
 * DiagnosticReporter, which is the type createDiagnosticReporter returns.
 */
package app.sdk;

import ads.core.AdLoaderSink;
import app.tracking.ImpressionTracking;
import ads.core.ProgressListener;

import ads.diagnostics.DiagnosticReporter;

import ads.model.VideoTracking;

/**
 * Part of AppComponents. createDiagnosticReporter supplies the DiagnosticReporter that CoreComponentsImpl
 * passes to BidTokenEncoder.
 */
public interface ExperienceFactory {

    AdLoaderSink createAdLoaderSink(DiagnosticReporter diagnostics);

    /**
     * Builds a tracker for a single video from its URL and its tracking events.
     */
    ProgressListener createProgressTracker(String videoUrl, VideoTracking trackingEvents,
                                       DiagnosticReporter diagnostics);

    ImpressionTracking createImpressionTracking(DiagnosticReporter diagnostics);

    DiagnosticReporter createDiagnosticReporter();
}
