package app.sdk;

import ads.core.AdLoaderSink;
import app.tracking.ImpressionTracking;
import ads.core.ProgressListener;

import ads.diagnostics.DiagnosticReporter;

import ads.model.VideoTracking;

/**
 * Part of AppComponents. getCoreConfig supplies the DiagnosticReporter that CoreComponentsImpl
 * passes to BidTokenEncoder.
 */
public interface ExperienceFactory {

    AdLoaderSink createAdPipeline(DiagnosticReporter diagnostics);

    ProgressListener createVideoPlayer(String videoUrl, VideoTracking trackingEvents,
                                       DiagnosticReporter diagnostics);

    ImpressionTracking createConnectivityCheck(DiagnosticReporter eventHandler);

    DiagnosticReporter getCoreConfig();
}
