package ads.core

import app.model.PrivacyInfo

/** The consent snapshot: sync() reads the IAB keys and stores it, current() reads it back. */
interface PrivacyRepository {
    fun sync(): PrivacyInfo

    fun current(): PrivacyInfo
}
