package ads.flow

/** Named only by AdComponentFactory.getAdStore; nothing reads it. */
interface AdStore
