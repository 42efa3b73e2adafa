package app.json

/** Summary values by their wire keys; a null value is sent as null. */
typealias StatsMap = LinkedHashMap<String, Any?>
