/*
 * Batches metric events in memory and hands them to TransferManager's service API in groups.
 * addEvent passes each event through MetricEventEnrichment; its callback appends the enriched
 * event under the events lock and checks whether to flush. A flush happens once 5 or more events
 * wait or 5 minutes have passed since lastSentTime. flush copies and clears the list, then sends
 * the copy. The lazily created singleton uses double-checked locking on a volatile field.
 */
package ru.pelraro.mrgservice.metrics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.TransferManager;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public class MetricsCenter {

    private static final int MAX_SIZE_TO_SENDING = 5;
    /**
     * 300 seconds, compared with MRGS.timeUnix() values.
     */
    private static final int MAX_TIME_TO_SENDING = (int) TimeUnit.MINUTES.toSeconds(5);

    private final List<MetricEvent> events = new ArrayList<>();
    /**
     * Starts at 0, so the time test passes for any timeUnix() of 300 or more, and the first added
     * event is sent right away.
     */
    private long lastSentTime = 0;

    private static volatile MetricsCenter instance;

    public static MetricsCenter getInstance() {
        MetricsCenter metricsCenterLocal = instance;
        if (metricsCenterLocal == null) {
            synchronized (MetricsCenter.class) {
                metricsCenterLocal = instance;
                if (metricsCenterLocal == null) {
                    instance = metricsCenterLocal = new MetricsCenter();
                }
            }
        }

        return metricsCenterLocal;
    }

    public void addEvent(MetricEvent event) {
        // The event is stored only through this callback; whichever thread calls accept takes the
        // events lock before touching the list.
        MetricEventEnrichment.enrich(event, new Consumer<MetricEvent>() {
            @Override
            public void accept(MetricEvent enrichedEvent) {
                synchronized (events) {
                    events.add(enrichedEvent);
                    flushIfNeed();
                }
            }
        });
    }

    public void flush() {
        synchronized (events) {
            // Updated even when the list is empty, so an explicit flush restarts the 5-minute
            // window.
            lastSentTime = MRGS.timeUnix();

            if (events.size() > 0) {
                // Sending a copy lets the list be cleared at once, so events added later go into
                // the empty list.
                final ArrayList<MetricEvent> toSend = new ArrayList<>(events);
                events.clear();

                TransferManager.serviceApi().metrics(toSend);
            }
        }
    }

    /**
     * Takes the events lock, the only lock here, so a direct call and addEvent's callback, which
     * already holds it, cannot deadlock. flush() then re-enters the events lock.
     */
    public void flushIfNeed() {
        synchronized (events) {
            final int size = events.size();
            final long now = MRGS.timeUnix();

            // Example: lastSentTime 1000, 2 events, now 1200: 2 is below 5 and 1200 is below 1300,
            // so there is no flush. At now 1300 the time test passes and both events are sent.
            if (size >= MAX_SIZE_TO_SENDING || now >= lastSentTime + MAX_TIME_TO_SENDING) {
                flush();
            }
        }
    }
}
