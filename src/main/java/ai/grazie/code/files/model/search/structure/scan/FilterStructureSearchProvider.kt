/*
 * Turns a TraversalFilter query into a path predicate and hands it to a
 * ScanStructureSearchProvider, which does the actual walk. The query is checked against this
 * provider's own file system.
 */
package ai.grazie.code.files.model.search.structure.scan

import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.grazie.code.files.model.search.structure.StructureSearchProvider.PathMatch
import ai.koog.rag.base.files.FileSystemProvider
import ai.koog.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow

/**
 * Finds the paths that the query filter accepts, scanning as [ScanStructureSearchProvider] does.
 */
public class FilterStructureSearchProvider<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
    filter: TraversalFilter<Path> = TraversalFilter.any(),
) : StructureSearchProvider.Filter<Path> {
    /**
     * Built once with the constructor's filter, so that filter applies to every search; each
     * call's filter is passed alongside it.
     */
    private val scan = ScanStructureSearchProvider(fs, filter)

    override suspend fun search(
        query: TraversalFilter<Path>,
        path: Path,
        filter: TraversalFilter<Path>
    ): Flow<PathMatch<Path>> = scan.search({ query.show(it, fs) }, path, filter)
}
