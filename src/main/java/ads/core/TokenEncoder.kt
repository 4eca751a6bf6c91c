/*
 * Turns a token JSON object into a string, encoded or encrypted.
 */
package ads.core

import org.json.JSONObject

interface TokenEncoder {
    fun encodeToken(tokenJson: JSONObject): String

    fun encryptToken(tokenJson: JSONObject): String
}
