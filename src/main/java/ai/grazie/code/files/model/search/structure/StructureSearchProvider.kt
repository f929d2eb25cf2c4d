/*
 * Declares a path search that streams matches found under a start path and narrowed by a traversal
 * filter; the nested interfaces fix the query as a filter or a suspending predicate.
 */
package ai.grazie.code.files.model.search.structure

import ai.koog.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow

public interface StructureSearchProvider<TPath, out TArgs> {
    public suspend fun search(
        query: @UnsafeVariance TArgs,
        path: TPath,
        filter: TraversalFilter<TPath>
    ): Flow<PathMatch<TPath>>

    public data class PathMatch<TPath>(
        val path: TPath
    )

    public interface Filter<TPath> : StructureSearchProvider<TPath, TraversalFilter<TPath>>
    public interface Scan<TPath> : StructureSearchProvider<TPath, suspend (TPath) -> Boolean>
}
