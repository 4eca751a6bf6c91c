package ads.flow

/** Named only by UseCaseFactory.getAdStore; nothing reads it. */
interface AdStore
