package ads.core

import model.VastDocument

/** Fetches a VAST document and resolves its wrapper chain; implemented by ads.VastWrapperResolver. */
interface VastLoader {
    suspend operator fun invoke(url: String): VastDocument
}
