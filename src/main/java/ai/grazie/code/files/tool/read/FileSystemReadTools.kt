package ai.grazie.code.files.tool.read

import ai.koog.agents.core.tools.ToolRegistry
import ai.koog.rag.base.files.FileSystemProvider

/**
 * Registers the read-only file system tools, used as `with(FileSystemReadTools) { list(fs); read(fs) }`.
 */
public object FileSystemReadTools {
    public fun <Path> ToolRegistry.Builder.list(fs: FileSystemProvider.ReadOnly<Path>) {
        tool(ListDirectoryTool(fs))
    }

    /**
     * read registers two tools, ReadFileTool and PathExistsTool; list registers only
     * ListDirectoryTool.
     */
    public fun <Path> ToolRegistry.Builder.read(fs: FileSystemProvider.ReadOnly<Path>) {
        tool(ReadFileTool(fs))
        tool(PathExistsTool(fs))
    }
}
