package ads

/**
 * The bid token servers' RSA public key, bare base64 X.509 DER as HybridEncryptor reads it. This
 * is the stand-in ad server's key (its private half is in stubs/adserver/).
 */
internal object EncryptionKeyProvider {
    private const val PUBLIC_KEY =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAykb42u+SsKpeGG48YrDOBxlr8PyjXgxBlNCwNuzYaC/MhGtt" +
            "MYPTZfbdMV4UsH3UvPz3RiZzqL8TKB8ge41I5BsYDuzdPgJ8GWmb7ZeQ2DiQM2nS3bBeZxvdrVC2hLOf+9tZ5gfG" +
            "2O4iI5wiygjOdlpKEhGXv2oDII7rYeyEji56YJLQosGRaxvfzgV92uPreiXOFRpk6RaYJIh5xX3n68mFJOU49TQU" +
            "36/fKSD1Cl39aXjTtDFAGNC4ICgaMlS/vTPKTpab7bzch2IJAwJiwjnS5gxHErYHWfzYB98ub/gXVoDslPFY3Yvt" +
            "QpUxS07e25UkaWrdRMlt5lfBk40mdQIDAQAB"

    fun publicKeyPem(): String = PUBLIC_KEY
}
