/*
 * Two dismissal causes exist, User and System, and no other.
 */
package ad.model

enum class DismissReason { User, System }
