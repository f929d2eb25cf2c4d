/*
 * Turns generic request parameters into a Grazie attribute set for one model. Each setting is
 * written only when it has a value and the model lists the matching capability. Settings the model
 * cannot take are dropped silently, so the result may hold fewer entries than were set.
 */
package ai.jetbrains.code.prompt.executor.clients.grazie.koog.converters

import ai.grazie.model.llm.chat.response.LLMResponseFormat
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import ai.koog.prompt.llm.LLMCapability
import ai.koog.prompt.llm.LLModel
import ai.koog.prompt.params.LLMParams

fun LLMParams.toAttributes(model: LLModel): Attributes = Attributes.build {
    // Temperature and speculation each need both a non-null value and the matching capability; if
    // either is missing, the key is left out.
    if (temperature != null && LLMCapability.Temperature in model.capabilities) {
        double(LLMParameters.temperature.fqdn, temperature!!)
    }

    if (speculation != null && LLMCapability.Speculation in model.capabilities) {
        text(LLMParameters.predictedOutput.fqdn, speculation!!)
    }

    if (schema != null) {
        // A basic JSON schema goes to models that support either basic or standard schemas, while
        // a standard schema needs standard support. In both cases the schema and its name are
        // serialized into one response-format JSON string.
        if (schema is LLMParams.Schema.JSON.Basic) {
            if (LLMCapability.Schema.JSON.Basic in model.capabilities || LLMCapability.Schema.JSON.Standard in model.capabilities) {
                json(
                    LLMParameters.responseFormat.fqdn,
                    JSON.Default.string(
                        LLMResponseFormat.serializer(),
                        LLMResponseFormat.Json(
                            (schema!! as LLMParams.Schema.JSON).schema,
                            schema!!.name
                        )
                    )
                )
            }
        } else if (schema is LLMParams.Schema.JSON.Standard && LLMCapability.Schema.JSON.Standard in model.capabilities) {
            json(
                LLMParameters.responseFormat.fqdn,
                JSON.Default.string(
                    LLMResponseFormat.serializer(),
                    LLMResponseFormat.Json(
                        (schema!! as LLMParams.Schema.JSON).schema,
                        schema!!.name
                    )
                )
            )
        }
    }

    if (toolChoice != null) {
        // The branches exclude each other, so at most one tool-choice key is written: a true flag
        // for none, auto or required, or the tool name as text for a named choice.
        if (toolChoice == LLMParams.ToolChoice.None) {
            bool(LLMParameters.ToolChoice.none.fqdn, true)
        } else if (toolChoice == LLMParams.ToolChoice.Auto) {
            bool(LLMParameters.ToolChoice.auto.fqdn, true)
        } else if (toolChoice == LLMParams.ToolChoice.Required) {
            bool(LLMParameters.ToolChoice.required.fqdn, true)
        } else if (toolChoice is LLMParams.ToolChoice.Named) {
            text(LLMParameters.ToolChoice.named.fqdn, (toolChoice as LLMParams.ToolChoice.Named).name)
        }
    }
}
