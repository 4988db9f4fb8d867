/*
 * Declares the Retrofit endpoints for comic search: hot words, autocomplete, keyword search, paged
 * search by type, and "others like" recommendations. Each one is a suspend call that returns a
 * parsed result object. The two keyword searches are also tagged with a ResponseModel annotation
 * that names BaseSearchItem and SearchResultDeserializer for their items. Instances come from the
 * companion's factory, which passes the interface to the shared HTTP client manager.
 */
package app.search

import retrofit2.http.GET
import retrofit2.http.Query
import app.http.ServiceUrl
import app.network3.HttpClientManager
import app.response.ResponseModel
import com.sysato.comic.search.model.BaseSearchItem
import com.sysato.comic.search.model.SearchHotWordResult
import com.sysato.comic.search.model.SearchMoreResult
import com.sysato.comic.search.model.SearchRecommendResult
import com.sysato.comic.search.model.SearchResult
import com.sysato.comic.search.model.SearchResultDeserializer
import com.sysato.comic.search.model.SearchWordAssociationResult

/**
 * The relative paths in the GET annotations below are written against this base URL.
 */
@ServiceUrl(url = "https://comics.example/api/")
public interface SearchApi {

    /**
     * 获取热搜
     */
    @GET("search/getHotWords")
    public suspend fun getHotWords(): SearchHotWordResult

    /**
     * 自动补齐
     */
    @GET("search/autoComplete")
    public suspend fun autoComplete(@Query("word") word: String): SearchWordAssociationResult

    /**
     * 搜索结果
     */
    @GET("search/searchByKeyWords")
    @ResponseModel(model = BaseSearchItem::class, deserializer = SearchResultDeserializer::class)
    public suspend fun searchByKeyWords(@Query("text") text: String): SearchResult

    /**
     * 更多搜索结果
     */
    @GET("search/searchByKeyWordsAndType")
    @ResponseModel(model = BaseSearchItem::class, deserializer = SearchResultDeserializer::class)
    public suspend fun searchByKeyWordsAndType(@Query("text") text: String,
                                               @Query("type") type: Int,
                                               @Query("page") page: Int): SearchMoreResult

    /**
     * 推荐
     */
    @GET("cartoons/othersLike")
    public suspend fun getOthersLike(@Query("type") type: Int,
                                     @Query("sex_tag") sexTag: Int,
                                     @Query("from") from: String): SearchRecommendResult


    companion object {

        /**
         * Gets the HttpClientManager singleton and asks it to build an implementation of this
         * interface. Callers normally pass the result to SearchRepository.
         */
        fun createService2(): SearchApi {
            return HttpClientManager.getInstance().createService(SearchApi::class.java)
        }

    }
}
