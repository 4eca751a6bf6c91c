package ads.flow

/** Named only by UseCaseFactory.getAdCallbacks; nothing reads it. */
interface AdCallbacks
