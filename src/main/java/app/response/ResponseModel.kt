package app.response

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type
import kotlin.reflect.KClass

/**
 * Marks a service method whose answer holds values of the abstract type [model], which
 * [deserializer] turns into its concrete classes.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ResponseModel(val model: KClass<*>, val deserializer: KClass<out JsonDeserializer<*>>)

/**
 * Reads the answers of the methods marked with [ResponseModel] with the model's deserializer
 * registered; other answers are left to the next converter.
 */
class ResponseModelConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        val responseModel = annotations.filterIsInstance<ResponseModel>().firstOrNull() ?: return null
        val gson = GsonBuilder()
            .registerTypeAdapter(responseModel.model.java, responseModel.deserializer.java.newInstance())
            .create()
        return GsonConverterFactory.create(gson).responseBodyConverter(type, annotations, retrofit)
    }
}
