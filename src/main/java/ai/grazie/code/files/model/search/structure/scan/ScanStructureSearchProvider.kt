/*
 * Walks a read-only file system depth-first and streams each path that the predicate accepts and
 * the combined filter shows. Each level is a cold flow whose results its parent re-emits, so
 * nothing is read until the flow is collected.
 */
package ai.grazie.code.files.model.search.structure.scan

import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.grazie.code.files.model.search.structure.StructureSearchProvider.PathMatch
import ai.grazie.code.files.sandbox.SandboxException
import ai.koog.rag.base.files.FileMetadata.FileType.Directory
import ai.koog.rag.base.files.FileSystemProvider
import ai.koog.rag.base.files.filter.TraversalFilter
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

public class ScanStructureSearchProvider<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val filter: TraversalFilter<Path> = TraversalFilter.any(),
) : StructureSearchProvider.Scan<Path> {
    override suspend fun search(
        query: suspend (Path) -> Boolean,
        path: Path,
        filter: TraversalFilter<Path>
    ): Flow<PathMatch<Path>> {
        return searchRecursively(
            path = path,
            matcher = query,
            filter = filter.and(this.filter)
        )
    }

    private fun searchRecursively(
        path: Path,
        matcher: suspend (Path) -> Boolean,
        filter: TraversalFilter<Path>
    ): Flow<PathMatch<Path>> {
        return flow {
            // A path without metadata yields an empty flow, so a missing start path produces no
            // matches.
            val attributes = fs.metadata(path) ?: return@flow
            val fileType = attributes.type

            val isDirectory = fileType == Directory

            // The predicate runs on every visited path, directories included; the filter only
            // gates emission, and hidden directories are still descended into.
            val matches = matcher(path)
            if (matches && filter.show(path, fs)) {
                emit(PathMatch(path))
            }

            if (isDirectory) {
                try {
                    fs.list(path).forEach { entry ->
                        logger.trace { "Searching $entry" }

                        // If this directory matched, entries the filter shows are neither emitted
                        // nor searched: with src matched, src/a.kt is skipped, but a hidden
                        // src/.git is still searched.
                        val alreadyConsidered = matches && filter.show(entry, fs)

                        if (!alreadyConsidered) {
                            searchRecursively(entry, matcher, filter)
                                .collect { emit(it) }
                        }
                    }
                } catch (e: SandboxException) {
                    logger.trace { "Skipping directory $path due to sandbox restriction: ${e.message}" }
                }
            }
        }
    }

    private companion object {
        val logger: KLogger = KotlinLogging.logger {}
    }
}
