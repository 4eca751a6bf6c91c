package ads

import ads.domain.AnalyticsSink
import ad.events.DiagnosticEvent
import app.analytics.RtbRequestService
import app.data.DiagnosticEventMapper
import java.util.Collections
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Uploads diagnostic events in small batches. Failed uploads are put back
 * at the front of the queue so they are not lost.
 */
internal class DiagnosticEventUploader(
    private val remoteDataSource: RtbRequestService,
    private val eventBodyBuilder: DiagnosticEventMapper,
    scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
) : AnalyticsSink {

    /**
     * The list locks on itself, so multi-step edits below synchronize on eventsQueue to stay
     * atomic alongside single calls.
     */
    private val eventsQueue: MutableList<DiagnosticEvent> =
        Collections.synchronizedList(mutableListOf())

    /** Receives one flush signal for every submitted event. */
    private val eventChannel: Channel<Unit> = Channel(Channel.UNLIMITED)

    init {
        scope.launch {
            for (tick in eventChannel) {
                flushEvents()  // wait for this batch before taking the next one — preserves event order
            }
        }
    }

    private suspend fun flushEvents() {
        val batch = takeNextBatch()
        if (batch.isEmpty()) return
        // Any failure, including in mapping, requeues the whole batch at index 0 ahead of newer
        // events. It is retried only on a later tick.
        runCatching {
            sendBatch(batch)
        }.onFailure {
            // Put the events back on the queue so they are not lost.
            synchronized(eventsQueue) { eventsQueue.addAll(0, batch) }
        }
    }

    /** Takes up to [EVENT_FLUSH_BATCH_SIZE] events from the queue. */
    private fun takeNextBatch(): List<DiagnosticEvent> = synchronized(eventsQueue) {
        // Takes from the front to keep submission order. With 10 queued, 6 are sent and 4 wait for
        // the next tick. An empty queue gives an empty batch.
        val count = min(eventsQueue.size, EVENT_FLUSH_BATCH_SIZE)
        List(count) { eventsQueue.removeAt(0) }
    }

    private suspend fun sendBatch(batch: List<DiagnosticEvent>) {
        val body = batch.map { eventBodyBuilder.buildEvent(it) }
        remoteDataSource.reportEvents(body)
    }

    override fun track(diagnosticEvent: DiagnosticEvent) {
        // Never throws to the caller. On an unlimited channel, trySend does not suspend.
        runCatching {
            synchronized(eventsQueue) { eventsQueue += diagnosticEvent }
            eventChannel.trySend(Unit)
        }
    }

    private companion object {
        const val EVENT_FLUSH_BATCH_SIZE = 6
    }
}
