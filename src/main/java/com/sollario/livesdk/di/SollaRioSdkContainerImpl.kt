/*
 * Wires the whole SDK by hand: view-model factories take use cases, use cases take repositories,
 * DAOs, mappers and the API, and repositories take DAOs, the API and mappers, with each DAO drawn
 * from the one Room database. Each property is a Kotlin lazy in its default synchronized mode, so
 * a part is built at most once even when two threads read it together, and reading one first
 * builds whatever it depends on. Because nothing is built at construction, declaration order does
 * not matter, and instances such as bookmarkDao or getAppConfigResponseUseCase are shared by every
 * part that takes them.
 */
package com.sollario.livesdk.di

import android.content.Context
import androidx.room.Room
import com.google.gson.Gson
import com.sollario.livesdk.data.LiveSdkDatabase
import com.sollario.livesdk.data.dao.AppConfigDao
import com.sollario.livesdk.data.dao.ArticleDao
import com.sollario.livesdk.data.dao.BookmarkDao
import com.sollario.livesdk.data.dao.DownloadsDao
import com.sollario.livesdk.data.dao.PodcastDao
import com.sollario.livesdk.data.dao.PuzzlerPuzzlesDao
import com.sollario.livesdk.data.dao.PuzzlesDao
import com.sollario.livesdk.data.dao.ReceiptDao
import com.sollario.livesdk.data.dao.WebviewPuzzleDao
import com.sollario.livesdk.data.entity.typeConverters.Converters
import com.sollario.livesdk.data.mapper.AppConfigEntityMapper
import com.sollario.livesdk.data.mapper.AppConfigResponseMapper
import com.sollario.livesdk.data.mapper.ArticleEntityMapper
import com.sollario.livesdk.data.mapper.ArticleListReponseMapper
import com.sollario.livesdk.data.mapper.DownloadPodcastEpisodeEntityMapper
import com.sollario.livesdk.data.mapper.MediaItemToContentTabMapper
import com.sollario.livesdk.data.mapper.NewsSectionMapper
import com.sollario.livesdk.data.mapper.NewsSubsectionMapper
import com.sollario.livesdk.data.mapper.PodcastEntityMapper
import com.sollario.livesdk.data.mapper.PodcastEpisodeEntityMapper
import com.sollario.livesdk.data.mapper.PuzzlerPuzzlesEntityMapper
import com.sollario.livesdk.data.mapper.PuzzlesEntityMapper
import com.sollario.livesdk.data.mapper.WebviewPuzzleEntityMapper
import com.sollario.livesdk.data.model.BookmarkRepository
import com.sollario.livesdk.managers.download.DownloadManager
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.media.SDKAudioHelperImpl
import com.sollario.livesdk.messaging.push.DeepLinkManager
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.repository.AppConfigRepository
import com.sollario.livesdk.repository.AppConfigRepositoryImpl
import com.sollario.livesdk.repository.ArticleRepository
import com.sollario.livesdk.repository.ArticleRepositoryImpl
import com.sollario.livesdk.repository.BookmarkRepositoryImpl
import com.sollario.livesdk.repository.DownloadsRepository
import com.sollario.livesdk.repository.DownloadsRepositoryImpl
import com.sollario.livesdk.repository.PodcastRepository
import com.sollario.livesdk.repository.PodcastRepositoryImpl
import com.sollario.livesdk.repository.PuzzlerPuzzlesRepository
import com.sollario.livesdk.repository.PuzzlerPuzzlesRepositoryImpl
import com.sollario.livesdk.repository.PuzzlesRepository
import com.sollario.livesdk.repository.PuzzlesRepositoryImpl
import com.sollario.livesdk.repository.ReceiptRepository
import com.sollario.livesdk.repository.ReceiptRepositoryImpl
import com.sollario.livesdk.repository.WebviewPuzzleRepository
import com.sollario.livesdk.repository.WebviewPuzzleRepositoryImpl
import com.sollario.livesdk.screens.searchscreen.SearchEntityMapper
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.BookmarkWebviewPuzzleUsecase
import com.sollario.livesdk.usecases.ClearAllBookmarkUseCase
import com.sollario.livesdk.usecases.ClearAllDownloadUseCase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetAppConfigUseCase
import com.sollario.livesdk.usecases.GetArticleByIdUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedInDBUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedUseCase
import com.sollario.livesdk.usecases.GetBookmarkWebviewPuzzleUsecase
import com.sollario.livesdk.usecases.GetBookmarkedArticlesUseCase
import com.sollario.livesdk.usecases.GetBookmarkedPuzzlerPuzzlesUseCase
import com.sollario.livesdk.usecases.GetBookmarkedPuzzlesUseCase
import com.sollario.livesdk.usecases.GetDownloadsUseCase
import com.sollario.livesdk.usecases.GetHtmlForCurrentPageUseCase
import com.sollario.livesdk.usecases.GetLatestArticlesUseCase
import com.sollario.livesdk.usecases.GetMyContentTabsUseCase
import com.sollario.livesdk.usecases.GetNewsSectionsUseCase
import com.sollario.livesdk.usecases.GetPodcastDataUseCase
import com.sollario.livesdk.usecases.GetPodcastEpisodeFromDBUseCase
import com.sollario.livesdk.usecases.GetPodcastEpisodesForPodcastUseCase
import com.sollario.livesdk.usecases.GetPuzzleUseCase
import com.sollario.livesdk.usecases.GetPuzzlerPuzzleUseCase
import com.sollario.livesdk.usecases.GetPuzzlerPuzzlesUseCase
import com.sollario.livesdk.usecases.GetPuzzlesUseCase
import com.sollario.livesdk.usecases.GetReplicaArticleUseCase
import com.sollario.livesdk.usecases.GetSingleArticleUseCase
import com.sollario.livesdk.usecases.GetWebviewPuzzleDataUsecase
import com.sollario.livesdk.usecases.LoadPuzzlerPuzzleUseCase
import com.sollario.livesdk.usecases.PerformSearchPagesUseCase
import com.sollario.livesdk.usecases.PerformSearchUseCase
import com.sollario.livesdk.usecases.PuzzlerUserCase
import com.sollario.livesdk.usecases.RemoveSearchResultFromDatabaseUsecase
import com.sollario.livesdk.usecases.StoreSearchResultIntoDatabaseUsecase
import com.sollario.livesdk.usecases.UpdateDownloadPodcastEpisodesList
import com.sollario.livesdk.usecases.UpdatePuzzleUseCase
import com.sollario.livesdk.usecases.UpdatePuzzlerPuzzleUseCase
import com.sollario.livesdk.util.DateFormatter
import com.sollario.livesdk.util.DateFormatterImpl
import com.sollario.livesdk.util.GsonParser
import com.sollario.livesdk.util.JsonFileHelper
import com.sollario.livesdk.util.JsonParser
import com.sollario.livesdk.util.XmlPodcastParser
import com.sollario.livesdk.util.XmlPodcastParserImpl
import com.sollario.livesdk.util.XmlPuzzleParser
import com.sollario.livesdk.util.XmlPuzzleParserImpl
import com.sollario.livesdk.util.deserialisation.ArticleListDeserializer
import com.sollario.livesdk.viewmodels.factory.ArticleViewerViewModelFactory
import com.sollario.livesdk.viewmodels.factory.ArticlesListViewModelFactory
import com.sollario.livesdk.viewmodels.factory.BookmarkArticlesListViewModelFactory
import com.sollario.livesdk.viewmodels.factory.BookmarkedPagesViewModelFactory
import com.sollario.livesdk.viewmodels.factory.CustomTabScreenViewModelFactory
import com.sollario.livesdk.viewmodels.factory.DataCaptureViewModelFactory
import com.sollario.livesdk.viewmodels.factory.EditionsListViewModelFactory
import com.sollario.livesdk.viewmodels.factory.GalleryViewModelFactory
import com.sollario.livesdk.viewmodels.factory.HelperScreenViewModelFactory
import com.sollario.livesdk.viewmodels.factory.LiveScreenRevisitedViewModelFactory
import com.sollario.livesdk.viewmodels.factory.LiveScreenViewModelFactory
import com.sollario.livesdk.viewmodels.factory.MyContentViewModelFactory
import com.sollario.livesdk.viewmodels.factory.NewsSubsectionViewModelFactory
import com.sollario.livesdk.viewmodels.factory.PlayScreenViewModelFactory
import com.sollario.livesdk.viewmodels.factory.PodcastBookmarksViewModelFactory
import com.sollario.livesdk.viewmodels.factory.PodcastListScreenViewModelFactory
import com.sollario.livesdk.viewmodels.factory.PodcastViewerScreenViewModelFactory
import com.sollario.livesdk.viewmodels.factory.PodcastViewerViewModelFactory
import com.sollario.livesdk.viewmodels.factory.PuzzlerPuzzlesViewModelFactory
import com.sollario.livesdk.viewmodels.factory.PuzzlesViewModelFactory
import com.sollario.livesdk.viewmodels.factory.SearchScreenViewModelFactory
import com.sollario.livesdk.viewmodels.factory.TopicSelectorViewModelFactory
import com.sollario.livesdk.viewmodels.factory.WebviewPuzzleViewModelFactory

/**
 * The live SDK's composition root. init keeps the application context; every part is built on
 * its first read (so init must run first) and the same instance is handed out after that. The
 * database is the app's one LiveSdkDatabase, with its JSON type converter.
 */
class SollaRioSdkContainerImpl : SollaRioSdkContainer {

    /**
     * Reading it before init throws UninitializedPropertyAccessException. database, sollaRioApi,
     * audioHelper and downloadManager read it, so anything built on them does too, and that covers
     * every repository, since each takes a DAO.
     */
    private lateinit var context: Context

    /**
     * Falls back to the given context when applicationContext is null. A second call replaces the
     * field, but parts already built keep the context they were built with.
     */
    override fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    /**
     * Built on the first read of any DAO. addTypeConverter hands Room the ready Converters
     * instance, built with the shared jsonParser, instead of letting Room create one. build() only
     * prepares the database; Room opens the file on first access.
     */
    private val database: LiveSdkDatabase by lazy {
        Room.databaseBuilder(context, LiveSdkDatabase::class.java, DATABASE_NAME)
            .addTypeConverter(typeConverter)
            .build()
    }

    // region DAOs
    override val appConfigDao: AppConfigDao by lazy { database.appConfigDao() }
    /**
     * Each DAO is fetched from the database once and kept, so all holders of a DAO share one
     * instance; whichever DAO is read first also builds the database.
     */
    override val articleDao: ArticleDao by lazy { database.articleDao() }
    /**
     * Taken by BookmarkRepositoryImpl, ClearAllBookmarkUseCase and PerformSearchUseCase, so all
     * three work on the same bookmark DAO.
     */
    override val bookmarkDao: BookmarkDao by lazy { database.bookmarkDao() }
    /**
     * Shared by downloadRepository, podcastRepository and downloadManager.
     */
    override val downloadsDao: DownloadsDao by lazy { database.downloadsDao() }
    override val podcastDao: PodcastDao by lazy { database.podcastDao() }
    override val puzzlerPuzzlesDao: PuzzlerPuzzlesDao by lazy { database.puzzlerPuzzlesDao() }
    override val puzzlesDao: PuzzlesDao by lazy { database.puzzlesDao() }
    override val receiptDao: ReceiptDao by lazy { database.receiptDao() }
    override val webviewPuzzleDao: WebviewPuzzleDao by lazy { database.webviewPuzzleDao() }
    // endregion DAOs

    // region Repositories
    override val appConfigRepository: AppConfigRepository by lazy {
        // Reading this repository builds appConfigDao, and so the database and its converter
        // chain, plus sollaRioApi and appConfigEntityMapper.
        AppConfigRepositoryImpl(appConfigDao, sollaRioApi, appConfigEntityMapper)
    }
    override val articleRepository: ArticleRepository by lazy {
        // Also takes appConfigRepository, so reading it builds the whole config chain as well.
        ArticleRepositoryImpl(articleDao, sollaRioApi, appConfigRepository, articleListReponseMapper, articleEntityMapper)
    }
    override val bookmarkRepository: BookmarkRepository by lazy { BookmarkRepositoryImpl(bookmarkDao) }
    override val downloadRepository: DownloadsRepository by lazy { DownloadsRepositoryImpl(downloadsDao) }
    override val podcastRepository: PodcastRepository by lazy {
        // Gets both episode mappers, one for feed episodes and one for downloaded ones, and
        // downloadsDao next to podcastDao.
        PodcastRepositoryImpl(podcastDao, downloadsDao, podcastEpisodeEntityMapper, downloadedPodcastEpisodeEntityMapper)
    }
    override val puzzlerPuzzlesRepository: PuzzlerPuzzlesRepository by lazy {
        PuzzlerPuzzlesRepositoryImpl(puzzlerPuzzlesDao, sollaRioApi)
    }
    override val puzzlesRepository: PuzzlesRepository by lazy {
        // xmlPuzzleParser goes only into this repository.
        PuzzlesRepositoryImpl(puzzlesDao, sollaRioApi, xmlPuzzleParser)
    }
    override val receiptRepository: ReceiptRepository by lazy { ReceiptRepositoryImpl(receiptDao) }
    override val webviewPuzzleRepository: WebviewPuzzleRepository by lazy {
        WebviewPuzzleRepositoryImpl(webviewPuzzleDao, webviewPuzzleEntityMapper)
    }
    // endregion Repositories

    // region API
    override val sollaRioApi: SollaRioApi by lazy { SollaRioApi(context) }
    // endregion API

    // region Use cases
    override val bookmarkArticleUsecase by lazy { BookmarkArticleUsecase(bookmarkRepository) }
    override val bookmarkWebviewPuzzleUseCase by lazy { BookmarkWebviewPuzzleUsecase(webviewPuzzleRepository) }
    override val clearAllBookmarkUseCase by lazy {
        // Takes bookmarkDao directly but reaches the three puzzle stores through their
        // repositories.
        ClearAllBookmarkUseCase(bookmarkDao, puzzlesRepository, puzzlerPuzzlesRepository, webviewPuzzleRepository)
    }
    override val clearAllDownloadUseCase by lazy { ClearAllDownloadUseCase(downloadRepository, podcastRepository) }
    override val getAppConfigResponseUseCase by lazy { GetAppConfigResponseUseCase(appConfigRepository) }
    /**
     * Two config use cases over the same repository: only this one gets appConfigResponseMapper,
     * while the factories and deepLinkHelper take getAppConfigResponseUseCase.
     */
    override val getAppConfigUseCase by lazy { GetAppConfigUseCase(appConfigRepository, appConfigResponseMapper) }
    override val getArticleByIdUseCase by lazy { GetArticleByIdUseCase(articleRepository) }
    override val getArticlesForFeedInDBUseCase by lazy { GetArticlesForFeedInDBUseCase(articleRepository) }
    /**
     * The only use case with a declared type; the others take the type inferred from their
     * constructor call, which must still match what SollaRioSdkContainer declares.
     */
    override val getArticlesForFeedUseCase: GetArticlesForFeedUseCase by lazy { GetArticlesForFeedUseCase(articleRepository) }
    override val getBookmarkedArticlesUseCase by lazy { GetBookmarkedArticlesUseCase(articleRepository) }
    override val getBookmarkedPuzzlerPuzzlesUseCase by lazy { GetBookmarkedPuzzlerPuzzlesUseCase(puzzlerPuzzlesRepository) }
    override val getBookmarkedPuzzlesUseCase by lazy { GetBookmarkedPuzzlesUseCase(puzzlesRepository) }
    override val getDownloadsUseCase by lazy { GetDownloadsUseCase(downloadRepository) }
    override val getHtmlForCurrentPageUseCase by lazy { GetHtmlForCurrentPageUseCase(articleRepository) }
    override val getLatestArticlesUseCase by lazy { GetLatestArticlesUseCase(articleRepository) }
    override val getMyContentTabsUseCase by lazy { GetMyContentTabsUseCase() }
    override val getNewsSectionsUseCase by lazy { GetNewsSectionsUseCase() }
    /**
     * Goes around PodcastRepository: it takes podcastDao, the API, the config repository and
     * xmlPodcastParser directly.
     */
    override val getPodcastDataUseCase by lazy { GetPodcastDataUseCase(sollaRioApi, appConfigRepository, podcastDao, xmlPodcastParser) }
    override val getPodcastEpisodeFromDBUseCase by lazy { GetPodcastEpisodeFromDBUseCase(podcastRepository) }
    override val getPodcastEpisodesForPodcastUseCase by lazy { GetPodcastEpisodesForPodcastUseCase(podcastRepository) }
    override val getPuzzleUseCase by lazy { GetPuzzleUseCase(puzzlesRepository) }
    override val getPuzzlerPuzzleUseCase by lazy { GetPuzzlerPuzzleUseCase(puzzlerPuzzlesRepository) }
    override val getPuzzlerPuzzlesUseCase by lazy { GetPuzzlerPuzzlesUseCase(puzzlerPuzzlesRepository) }
    override val getPuzzlesUseCase by lazy { GetPuzzlesUseCase(puzzlesRepository) }
    override val getReplicaArticleUseCase by lazy { GetReplicaArticleUseCase(sollaRioApi) }
    override val getSingleArticleUseCase by lazy { GetSingleArticleUseCase(sollaRioApi) }
    override val getWebviewPuzzleDataUsecase by lazy { GetWebviewPuzzleDataUsecase(sollaRioApi) }
    override val getWebviewPuzzleUseCase by lazy { GetBookmarkWebviewPuzzleUsecase(webviewPuzzleRepository) }
    override val loadPuzzleUseCase by lazy { LoadPuzzlerPuzzleUseCase(sollaRioApi) }
    override val performSearchPagesUseCase by lazy { PerformSearchPagesUseCase(sollaRioApi) }
    override val performSearchUseCase by lazy {
        // Reads bookmarkDao directly, next to the API, the config repository and
        // searchEntityMapper.
        PerformSearchUseCase(sollaRioApi, appConfigRepository, searchEntityMapper, bookmarkDao)
    }
    override val puzzlerUseCase by lazy { PuzzlerUserCase(puzzlerPuzzlesRepository) }
    override val removeSearchResultFromDatabaseUsecase by lazy {
        // The remove and store use cases take the same articleDao and the same two mapper
        // instances.
        RemoveSearchResultFromDatabaseUsecase(articleDao, searchEntityMapper, articleEntityMapper)
    }
    override val storeSearchResultIntoDatabaseUsecase by lazy {
        StoreSearchResultIntoDatabaseUsecase(articleDao, searchEntityMapper, articleEntityMapper)
    }
    override val updateDownloadPodcastEpisodesList by lazy { UpdateDownloadPodcastEpisodesList(podcastRepository) }
    /**
     * The puzzle and puzzler puzzle updates also get bookmarkRepository, the same instance
     * bookmarkArticleUsecase uses.
     */
    override val updatePuzzleUseCase by lazy { UpdatePuzzleUseCase(puzzlesRepository, bookmarkRepository) }
    override val updatePuzzlerPuzzleUseCase by lazy { UpdatePuzzlerPuzzleUseCase(puzzlerPuzzlesRepository, bookmarkRepository) }
    // endregion Use cases

    // region View-model factories
    override val articlesListViewModelFactory by lazy {
        // Factories are built once like everything else, so every screen using a factory gets the
        // same use-case instances.
        ArticlesListViewModelFactory(getArticlesForFeedUseCase, bookmarkArticleUsecase)
    }
    override val articleViewerViewModelFactory by lazy {
        ArticleViewerViewModelFactory(
            audioHelper, getAppConfigResponseUseCase, getArticlesForFeedInDBUseCase, getArticleByIdUseCase,
            getHtmlForCurrentPageUseCase, bookmarkArticleUsecase, getSingleArticleUseCase
        )
    }
    override val bookmarkArticlesListViewModelFactory by lazy {
        BookmarkArticlesListViewModelFactory(
            audioHelper, getBookmarkedArticlesUseCase, bookmarkArticleUsecase, getArticlesForFeedUseCase,
            getAppConfigResponseUseCase, getSingleArticleUseCase
        )
    }
    override val bookmarkedPagesViewModelFactory by lazy { BookmarkedPagesViewModelFactory(getAppConfigResponseUseCase) }
    override val customTabScreenViewModelFactory by lazy { CustomTabScreenViewModelFactory(getAppConfigResponseUseCase) }
    override val dataCaptureViewModelFactory by lazy {
        DataCaptureViewModelFactory(sollaRioApi, receiptRepository, getAppConfigResponseUseCase)
    }
    override val editionsPagerViewModelFactory by lazy { EditionsListViewModelFactory(getAppConfigResponseUseCase) }
    override val galleryViewModelFactory by lazy { GalleryViewModelFactory(getAppConfigResponseUseCase, articleRepository) }
    override val helperScreenViewModelFactory by lazy { HelperScreenViewModelFactory() }
    override val liveScreenViewModelFactory by lazy {
        // Needs audioHelper and deepLinkHelper, so its first read builds an SDKAudioHelperImpl on
        // the stored context and a DeepLinkManager with its four use cases.
        LiveScreenViewModelFactory(
            audioHelper, deepLinkHelper, getAppConfigResponseUseCase, bookmarkArticleUsecase,
            getArticlesForFeedUseCase, getLatestArticlesUseCase, getSingleArticleUseCase,
            getReplicaArticleUseCase, getArticlesForFeedInDBUseCase, getArticleByIdUseCase
        )
    }
    override val liveScreenRevisitedViewModelFactory by lazy {
        // Takes the same ten arguments in the same order as liveScreenViewModelFactory, so both
        // factories share every dependency instance.
        LiveScreenRevisitedViewModelFactory(
            audioHelper, deepLinkHelper, getAppConfigResponseUseCase, bookmarkArticleUsecase,
            getArticlesForFeedUseCase, getLatestArticlesUseCase, getSingleArticleUseCase,
            getReplicaArticleUseCase, getArticlesForFeedInDBUseCase, getArticleByIdUseCase
        )
    }
    override val myContentViewModelFactory by lazy { MyContentViewModelFactory() }
    override val newsSubsectionViewModelFactory by lazy {
        NewsSubsectionViewModelFactory(getArticlesForFeedUseCase, bookmarkArticleUsecase)
    }
    override val playScreenViewModelFactory by lazy {
        PlayScreenViewModelFactory(getArticlesForFeedUseCase, getArticleByIdUseCase, bookmarkArticleUsecase, getAppConfigResponseUseCase)
    }
    override val podcastViewerScreenViewModelFactory by lazy {
        // Gets podcastEpisodeEntityMapper itself, the same instance podcastRepository holds.
        PodcastViewerScreenViewModelFactory(getPodcastEpisodeFromDBUseCase, getDownloadsUseCase, podcastEpisodeEntityMapper)
    }
    override val podcastViewerViewModelFactory by lazy { PodcastViewerViewModelFactory(getPodcastDataUseCase) }
    override val podcastListViewModelFactory by lazy {
        PodcastListScreenViewModelFactory(getPodcastEpisodesForPodcastUseCase, updateDownloadPodcastEpisodesList, getAppConfigResponseUseCase)
    }
    override val podcastsBookmarksViewModelFactory by lazy { PodcastBookmarksViewModelFactory(getDownloadsUseCase) }
    override val puzzlerPuzzlesViewModelFactory by lazy {
        PuzzlerPuzzlesViewModelFactory(
            getPuzzlerPuzzlesUseCase, getPuzzlerPuzzleUseCase, getBookmarkedPuzzlerPuzzlesUseCase,
            updatePuzzlerPuzzleUseCase, puzzlerUseCase, loadPuzzleUseCase, getAppConfigResponseUseCase
        )
    }
    override val puzzlesViewModelFactory by lazy {
        PuzzlesViewModelFactory(getPuzzlesUseCase, getPuzzleUseCase, getBookmarkedPuzzlesUseCase, updatePuzzleUseCase, getAppConfigResponseUseCase)
    }
    override val searchScreenViewModelFactory by lazy {
        SearchScreenViewModelFactory(
            performSearchUseCase, getAppConfigResponseUseCase, performSearchPagesUseCase, bookmarkArticleUsecase,
            storeSearchResultIntoDatabaseUsecase, removeSearchResultFromDatabaseUsecase
        )
    }
    override val topicSelectorViewModelFactory by lazy { TopicSelectorViewModelFactory(getAppConfigResponseUseCase) }
    override val webviewPuzzleViewModelFactory by lazy {
        WebviewPuzzleViewModelFactory(getWebviewPuzzleDataUsecase, bookmarkWebviewPuzzleUseCase, getWebviewPuzzleUseCase)
    }
    // endregion View-model factories

    // region Mappers
    override val appConfigEntityMapper by lazy { AppConfigEntityMapper() }
    /**
     * Mappers take no arguments and each is built once; AppConfigResponseMapper makes its own
     * inner AppConfigEntityMapper, a second instance beside appConfigEntityMapper.
     */
    override val appConfigResponseMapper by lazy { AppConfigResponseMapper() }
    override val articleEntityMapper by lazy { ArticleEntityMapper() }
    override val articleListReponseMapper by lazy { ArticleListReponseMapper() }
    /**
     * Only podcastRepository takes this mapper.
     */
    override val downloadedPodcastEpisodeEntityMapper by lazy { DownloadPodcastEpisodeEntityMapper() }
    override val mediaItemToContentTabMapper by lazy { MediaItemToContentTabMapper() }
    override val newsSectionMapper by lazy { NewsSectionMapper() }
    override val newsSubsectionMapper by lazy { NewsSubsectionMapper() }
    override val podcastEntityMapper by lazy { PodcastEntityMapper() }
    override val podcastEpisodeEntityMapper by lazy { PodcastEpisodeEntityMapper() }
    override val puzzlerPuzzlesEntityMapper by lazy { PuzzlerPuzzlesEntityMapper() }
    override val puzzlesEntityMapper by lazy { PuzzlesEntityMapper() }
    /**
     * Shared by performSearchUseCase and the store and remove use cases.
     */
    override val searchEntityMapper by lazy { SearchEntityMapper() }
    override val webviewPuzzleEntityMapper by lazy { WebviewPuzzleEntityMapper() }
    // endregion Mappers

    // region Utils
    override val articleListDeserializer by lazy { ArticleListDeserializer() }
    /**
     * Built on the context kept by init.
     */
    override val audioHelper: SDKAudioHelper by lazy { SDKAudioHelperImpl(context) }
    override val dateFormatter: DateFormatter by lazy { DateFormatterImpl() }
    /**
     * Reading it builds jsonParser; the database reads it while being built, so the first DAO read
     * runs the chain database, Converters, GsonParser.
     */
    override val typeConverter by lazy { Converters(jsonParser) }
    override val jsonFileHelper by lazy { JsonFileHelper() }
    /**
     * A Gson with its default settings; this one instance is the parser the type converter uses.
     */
    override val jsonParser: JsonParser by lazy { GsonParser(Gson()) }
    override val xmlPodcastParser: XmlPodcastParser by lazy { XmlPodcastParserImpl() }
    override val xmlPuzzleParser: XmlPuzzleParser by lazy { XmlPuzzleParserImpl() }
    override val deepLinkHelper by lazy {
        // Built on four use cases, all shared with the live screen factories:
        // getAppConfigResponseUseCase, getLatestArticlesUseCase, getSingleArticleUseCase and
        // getReplicaArticleUseCase.
        DeepLinkManager(getAppConfigResponseUseCase, getLatestArticlesUseCase, getSingleArticleUseCase, getReplicaArticleUseCase)
    }
    /**
     * Gets downloadsDao, the same instance downloadRepository and podcastRepository use.
     */
    override val downloadManager by lazy { DownloadManager(context, downloadsDao) }
    // endregion Utils

    private companion object {
        /**
         * The Room file name; changing it opens a new, empty database file and leaves the old data
         * behind.
         */
        const val DATABASE_NAME = "livesdk.db"
    }
}
