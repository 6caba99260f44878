/*
 * Retrofit converter factory that hands every body conversion to one of two wrapped factories,
 * picked per service method by its annotations.
 */
package com.dratetia.auth.network

import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Converts through xml for service methods annotated with @Xml, through json for all others.
 */
class ConverterFactory(private val json: Converter.Factory, private val xml: Converter.Factory) : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type, annotations: Array<out Annotation>, retrofit: Retrofit
    ): Converter<ResponseBody, *>? = pick(annotations).responseBodyConverter(type, annotations, retrofit)

    override fun requestBodyConverter(
        type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>, retrofit: Retrofit
    ): Converter<*, RequestBody>? =
        pick(methodAnnotations).requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)

    private fun pick(methodAnnotations: Array<out Annotation>) =
        if (methodAnnotations.any { it is Xml }) xml else json
}
