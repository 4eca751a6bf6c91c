package ad.model

/** Whether an ad's impression and its first click were already tracked. */
class ImpressionGate(var isImpressionSent: Boolean, var isClickSent: Boolean)
