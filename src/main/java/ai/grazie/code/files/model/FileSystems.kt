package ai.grazie.code.files.model

import ai.koog.rag.base.files.FileMetadata
import ai.koog.rag.base.files.FileSystemProvider

/**
 * A path with no metadata, such as a missing one, is not a directory.
 */
public suspend fun <Path> FileSystemProvider.ReadOnly<Path>.isDirectory(path: Path): Boolean =
    metadata(path)?.type == FileMetadata.FileType.Directory

/**
 * Gives the root folder of the workspace the files belong to.
 */
public fun interface WorkspaceProvider<Path> {
    public fun root(): Path
}
