/*
 * Converts a tool descriptor into a Grazie tool whose parameters are a JSON Schema object. The
 * top-level schema lists required and optional parameters together under properties, but only the
 * required names under required. A recursive helper turns each parameter type into its schema,
 * descending into list items and object properties.
 */
package ai.jetbrains.code.prompt.executor.clients.grazie.koog.converters

import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.utils.json.JSONObject
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.agents.core.tools.ToolParameterType
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

fun ToolDescriptor.toLLMTool(): LLMTool {
    return LLMTool(
        name = name,
        description = description,
        parameters = LLMTool.Parameters(JSONObject(toJSONSchema()))
    )
}

fun ToolDescriptor.toJSONSchema(): JsonObject {
    val properties = buildJsonObject {
        (requiredParameters + optionalParameters).forEach { param ->
            put(param.name, toolParameterToSchema(param.type, param.description))
        }
    }

    return buildJsonObject {
        put("title", JsonPrimitive(name))
        put("description", JsonPrimitive(description))
        put("type", JsonPrimitive("object"))
        put("properties", JsonObject(properties))
        put("required", JsonArray(requiredParameters.map { JsonPrimitive(it.name) }))
    }
}

/**
 * Maps one parameter type to a schema fragment; for example, an Enum with entries a and b gives
 * {"type":"string","enum":["a","b"]}, plus a description key when one is passed.
 */
private fun toolParameterToSchema(type: ToolParameterType, description: String? = null): JsonObject = buildJsonObject {
    when (type) {
        is ToolParameterType.String -> put("type", "string")
        is ToolParameterType.Integer -> put("type", "integer")
        is ToolParameterType.Float -> put("type", "number")
        is ToolParameterType.Boolean -> put("type", "boolean")
        is ToolParameterType.Enum -> {
            val enumValues = type.entries.map { JsonPrimitive(it) }
            put("type", "string")
            put("enum", JsonArray(enumValues))
        }

        is ToolParameterType.List -> {
            put("type", "array")
            // Item schemas carry no description, because the helper is called here with only the
            // item type.
            put("items", toolParameterToSchema(type.itemsType))
        }

        is ToolParameterType.Object -> {
            put("type", JsonPrimitive("object"))
            put("properties", buildJsonObject {
                type.properties.forEach { property ->
                    put(property.name, toolParameterToSchema(property.type, property.description))
                }
            })
            put("required", JsonArray(type.requiredProperties.map { JsonPrimitive(it) }))
        }
    }

    // When the description is null, no description key is written at all.
    description?.let { put("description", it) }
}
