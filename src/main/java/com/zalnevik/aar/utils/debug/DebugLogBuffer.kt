/*
 * Keeps an in-memory, capped list of log entries in arrival order. All access goes through methods
 * synchronized on this object. The read methods return new lists rather than the internal deque.
 */
package com.zalnevik.aar.utils.debug

object DebugLogBuffer {

    data class LogItem(
        val time: Long,
        val level: String,
        val tag: String,
        val message: String
    )

    private val logs = ArrayDeque<LogItem>()
    private const val MAX_LOGS = 4000

    @Synchronized
    fun add(level: String, tag: String, message: String) {
        // Once 4000 entries are held, the oldest is dropped before appending, so the size never
        // exceeds MAX_LOGS.
        if (logs.size >= MAX_LOGS) logs.removeFirst()
        logs.addLast(
            LogItem(
                time = System.currentTimeMillis(),
                level = level,
                tag = tag,
                message = message
            )
        )
    }

    @Synchronized
    fun getAll(): List<LogItem> = logs.toList()

    @Synchronized
    fun getByLevels(levels: Set<String>): List<LogItem> =
        logs.filter { it.level in levels }

    @Synchronized
    fun clear() = logs.clear()
}
