package ads.flow

/** Named only by AdComponentFactory.getAdCallbacks; nothing reads it. */
interface AdCallbacks
