/*
 * Tests a store that reads its value once and caches it, and that runs migrations under its lock
 * before the read and retries after a failed read. They also check that a holder built on a scope
 * reports its job's completion cause, and that a task delivers messages to a sink in batches or
 * flushes them to a handler once. The shared task records each batch the sink sees, and each list
 * the handler gets.
 */
package app

import app.core.DataHolder
import app.dispatch.ConfigurableTask
import batch.PendingHandler
import callbacks.CompletionCallback
import concurrency.EmptyExecutionContext
import concurrency.ExecutionContext
import coroutines.Scope
import datastore.MessageConsumer
import datastore.StoreImpl
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sink.BatchSink
import util.Message

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val batches = mutableListOf<List<Any?>>()
    private val handled = mutableListOf<List<Any?>>()
    private val task = ConfigurableTask(object : PendingHandler {
        override fun handle(elements: List<Any?>) { handled += elements }
    }, object : BatchSink {
        // Takes only the first element, so the rest is offered again.
        override suspend fun emit(queue: ArrayDeque<Any?>) { batches += queue.toList(); queue.removeFirst() }
    })
    private val m = List(3) { object : Message {} }

    @Test
    fun runIfNeededReadsOnceAndCaches() = runBlocking {
        val reads = mutableListOf<Boolean>()
        // The reader records the lock flag it is called with; here it is called unlocked.
        val store = StoreImpl { locked -> reads += locked; "v" }
        val holder = DataHolder(store, emptyList<Any>())
        holder.runIfNeeded()
        holder.runIfNeeded()
        // The second call finds the cached value and does not read again.
        assertEquals(listOf(false), reads)
        assertEquals("v", store.inMemoryCache.state!!.value)
    }

    @Test
    fun migrationsRunUnderLockAndFailedReadIsRetried() = runBlocking {
        val log = mutableListOf<Any?>()
        var fail = true
        lateinit var store: StoreImpl
        store = StoreImpl { locked ->
            log += locked
            if (fail) { fail = false; throw IOException() }
            "v"
        }
        // Each migration logs whether the coordinator's mutex is held and what the cache holds at
        // that moment.
        val migration: suspend () -> Unit = { log += store.coordinator().mutex.isLocked to store.inMemoryCache.state }
        val holder = DataHolder(store, listOf(migration, migration))
        assertTrue(runCatching { holder.runIfNeeded() }.exceptionOrNull() is IOException)
        holder.runIfNeeded()
        holder.runIfNeeded()
        // One attempt logs both migrations as locked with an empty cache, then the locked read.
        // The first attempt throws after that, the second repeats it and succeeds, and the third
        // call reads nothing.
        val run = listOf(true to null, true to null, true)
        assertEquals(run + run, log)
        assertEquals("v", store.inMemoryCache.state!!.value)
    }

    @Test
    fun scopeJobCompletionTellsCause() {
        val causes = mutableListOf<Throwable?>()
        val callback = object : CompletionCallback {
            override fun onComplete(cause: Throwable?) { causes += cause }
        }
        val consumer = object : MessageConsumer {}
        val job = Job()
        DataHolder(object : Scope { override fun context() = ExecutionContext(job) }, callback, consumer)
        // Without a job nothing is registered and nothing fails.
        DataHolder(object : Scope { override fun context() = EmptyExecutionContext.INSTANCE }, callback, consumer)
        val cause = CancellationException("stopped")
        // Only the holder built on a job registered the callback, so the cause arrives once.
        job.cancel(cause)
        assertEquals(listOf<Throwable?>(cause), causes)
    }

    @Test
    fun sentMessagesReachSinkInBatches() = runBlocking {
        m.forEach { assertTrue(task.isNotDone(it)) }
        val collector = launch { ConfigurableTask.collectSuspending(task) }
        yield()
        // The sink removes one element per emit, so the queue shrinks from three to one over three
        // batches.
        assertEquals(listOf(m, m.drop(1), m.drop(2)), batches)
        collector.cancelAndJoin()
        // Once collection is cancelled, the task refuses new messages, and none reach the handler.
        assertFalse(task.isNotDone(m[0]))
        assertEquals(listOf<List<Any?>>(), handled)
    }

    @Test
    fun flushPendingHandsBufferedOnceAndCloses() {
        task.isNotDone(m[0])
        task.isNotDone(m[1])
        task.flushPending(IOException())
        task.flushPending(null)
        // The second flush finds nothing left, and the closed task refuses m[2].
        assertEquals(listOf(m.take(2)), handled)
        assertFalse(task.isNotDone(m[2]))
    }
}
