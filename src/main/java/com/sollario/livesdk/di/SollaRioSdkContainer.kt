/*
 * Declares the single lookup point for the SDK's shared objects: a Context-taking init, then
 * read-only properties that hand out data-access objects, repositories, the network API, use
 * cases, ViewModel factories, mappers and parsing and helper utilities. Callers depend on this
 * interface rather than building those objects themselves, so an implementation decides how each
 * one is created and whether repeated reads return the same instance. Nothing in the interface
 * ties init to the properties; whether a property may be read before init has run is set by the
 * implementation, not by this contract.
 */
package com.sollario.livesdk.di

import android.content.Context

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
import com.sollario.livesdk.messaging.push.DeepLinkManager
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.repository.AppConfigRepository
import com.sollario.livesdk.repository.ArticleRepository
import com.sollario.livesdk.repository.DownloadsRepository
import com.sollario.livesdk.repository.PodcastRepository
import com.sollario.livesdk.repository.PuzzlerPuzzlesRepository
import com.sollario.livesdk.repository.PuzzlesRepository
import com.sollario.livesdk.repository.ReceiptRepository
import com.sollario.livesdk.repository.WebviewPuzzleRepository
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
import com.sollario.livesdk.util.JsonFileHelper
import com.sollario.livesdk.util.JsonParser
import com.sollario.livesdk.util.XmlPodcastParser
import com.sollario.livesdk.util.XmlPuzzleParser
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
 * Every member after init is a val with no setter, so code holding this type can read a dependency
 * but never replace it; substituting one, for example in a test, means supplying a different
 * implementation of the whole interface.
 */
interface SollaRioSdkContainer {

    /** Init **/
    fun init(context: Context)

    // region DAOs
    val appConfigDao: AppConfigDao
    /**
     * Each DAO here has a repository of matching name in the next group, but the interface does
     * not link the two, so a caller can reach a DAO directly without going through its repository.
     */
    val articleDao: ArticleDao
    val bookmarkDao: BookmarkDao
    val downloadsDao: DownloadsDao
    val podcastDao: PodcastDao
    val puzzlerPuzzlesDao: PuzzlerPuzzlesDao
    val puzzlesDao: PuzzlesDao
    val receiptDao: ReceiptDao
    val webviewPuzzleDao: WebviewPuzzleDao
    // endregion DAOs

    // region Repositories
    val appConfigRepository: AppConfigRepository
    val articleRepository: ArticleRepository
    /**
     * BookmarkRepository is imported from the data.model package, while the other repositories
     * come from the repository package, so moving or renaming it means updating that import on its
     * own.
     */
    val bookmarkRepository: BookmarkRepository
    /**
     * The property is named downloadRepository in the singular while its type is
     * DownloadsRepository; look it up by this exact property name.
     */
    val downloadRepository: DownloadsRepository
    val podcastRepository: PodcastRepository
    /**
     * Puzzles, Puzzler puzzles and webview puzzles each have their own DAO, repository, mapper and
     * ViewModel factory, kept as separate stacks rather than one shared puzzle type.
     */
    val puzzlerPuzzlesRepository: PuzzlerPuzzlesRepository
    val puzzlesRepository: PuzzlesRepository
    val receiptRepository: ReceiptRepository
    val webviewPuzzleRepository: WebviewPuzzleRepository
    // endregion Repositories

    // region API
    val sollaRioApi: SollaRioApi
    // endregion API

    // region Users Cases (All of them)
    val bookmarkArticleUsecase: BookmarkArticleUsecase
    /**
     * Property names here mix Usecase and UseCase while their types do the same independently;
     * Kotlin names are case-sensitive, so each property and import must keep its spelling exactly
     * as shown.
     */
    val bookmarkWebviewPuzzleUseCase: BookmarkWebviewPuzzleUsecase
    val clearAllBookmarkUseCase: ClearAllBookmarkUseCase
    val clearAllDownloadUseCase: ClearAllDownloadUseCase
    /**
     * getAppConfigResponseUseCase and getAppConfigUseCase are distinct types, so a caller picks
     * between them by property, not by passing an argument to a shared one.
     */
    val getAppConfigResponseUseCase: GetAppConfigResponseUseCase
    val getAppConfigUseCase: GetAppConfigUseCase
    val getArticleByIdUseCase: GetArticleByIdUseCase
    /**
     * The feed has two separate use cases, one with InDB in its type name and one without; both
     * stay on the interface, and callers choose by property.
     */
    val getArticlesForFeedInDBUseCase: GetArticlesForFeedInDBUseCase
    val getArticlesForFeedUseCase: GetArticlesForFeedUseCase
    val getBookmarkedArticlesUseCase: GetBookmarkedArticlesUseCase
    val getBookmarkedPuzzlerPuzzlesUseCase: GetBookmarkedPuzzlerPuzzlesUseCase
    val getBookmarkedPuzzlesUseCase: GetBookmarkedPuzzlesUseCase
    val getDownloadsUseCase: GetDownloadsUseCase
    val getHtmlForCurrentPageUseCase: GetHtmlForCurrentPageUseCase
    val getLatestArticlesUseCase: GetLatestArticlesUseCase
    val getMyContentTabsUseCase: GetMyContentTabsUseCase
    val getNewsSectionsUseCase: GetNewsSectionsUseCase
    val getPodcastDataUseCase: GetPodcastDataUseCase
    val getPodcastEpisodeFromDBUseCase: GetPodcastEpisodeFromDBUseCase
    val getPodcastEpisodesForPodcastUseCase: GetPodcastEpisodesForPodcastUseCase
    val getPuzzleUseCase: GetPuzzleUseCase
    val getPuzzlerPuzzleUseCase: GetPuzzlerPuzzleUseCase
    val getPuzzlerPuzzlesUseCase: GetPuzzlerPuzzlesUseCase
    val getPuzzlesUseCase: GetPuzzlesUseCase
    val getReplicaArticleUseCase: GetReplicaArticleUseCase
    val getSingleArticleUseCase: GetSingleArticleUseCase
    val getWebviewPuzzleDataUsecase: GetWebviewPuzzleDataUsecase
    /**
     * Named getWebviewPuzzleUseCase but typed GetBookmarkWebviewPuzzleUsecase, a type distinct
     * from BookmarkWebviewPuzzleUsecase above; a search by type name will not find it under this
     * property name.
     */
    val getWebviewPuzzleUseCase: GetBookmarkWebviewPuzzleUsecase
    /**
     * loadPuzzleUseCase is typed LoadPuzzlerPuzzleUseCase, one of three Puzzler puzzle use cases
     * alongside getPuzzlerPuzzleUseCase and getPuzzlerPuzzlesUseCase, each a separate type.
     */
    val loadPuzzleUseCase: LoadPuzzlerPuzzleUseCase
    val performSearchPagesUseCase: PerformSearchPagesUseCase
    val performSearchUseCase: PerformSearchUseCase
    /**
     * puzzlerUseCase is typed PuzzlerUserCase, and that type name is used exactly as the import
     * spells it.
     */
    val puzzlerUseCase: PuzzlerUserCase
    /**
     * Removing and storing search results are two separate use cases; the interface offers no
     * combined operation, so a caller that needs both reads both properties.
     */
    val removeSearchResultFromDatabaseUsecase: RemoveSearchResultFromDatabaseUsecase
    val storeSearchResultIntoDatabaseUsecase: StoreSearchResultIntoDatabaseUsecase
    /**
     * This name has no UseCase suffix, unlike its neighbours, yet it is imported from the same
     * usecases package and is exposed the same way.
     */
    val updateDownloadPodcastEpisodesList: UpdateDownloadPodcastEpisodesList
    val updatePuzzleUseCase: UpdatePuzzleUseCase
    val updatePuzzlerPuzzleUseCase: UpdatePuzzlerPuzzleUseCase
    // endregion Users Cases

    // region ViewModels Factories (All of them)
    val articlesListViewModelFactory: ArticlesListViewModelFactory
    val articleViewerViewModelFactory: ArticleViewerViewModelFactory
    val bookmarkArticlesListViewModelFactory: BookmarkArticlesListViewModelFactory
    val bookmarkedPagesViewModelFactory: BookmarkedPagesViewModelFactory
    val customTabScreenViewModelFactory: CustomTabScreenViewModelFactory
    val dataCaptureViewModelFactory: DataCaptureViewModelFactory
    /**
     * editionsPagerViewModelFactory is typed EditionsListViewModelFactory, so the property name
     * and the type name differ.
     */
    val editionsPagerViewModelFactory: EditionsListViewModelFactory
    val galleryViewModelFactory: GalleryViewModelFactory
    val helperScreenViewModelFactory: HelperScreenViewModelFactory
    val liveScreenViewModelFactory: LiveScreenViewModelFactory
    /**
     * LiveScreenViewModelFactory and LiveScreenRevisitedViewModelFactory are distinct types, so
     * both are offered side by side and each screen selects one by property.
     */
    val liveScreenRevisitedViewModelFactory: LiveScreenRevisitedViewModelFactory
    val myContentViewModelFactory: MyContentViewModelFactory
    val newsSubsectionViewModelFactory: NewsSubsectionViewModelFactory
    val playScreenViewModelFactory: PlayScreenViewModelFactory
    /**
     * Two podcast viewer factories are exposed, PodcastViewerScreenViewModelFactory and
     * PodcastViewerViewModelFactory; they are separate types and are not interchangeable.
     */
    val podcastViewerScreenViewModelFactory: PodcastViewerScreenViewModelFactory
    val podcastViewerViewModelFactory: PodcastViewerViewModelFactory
    /**
     * podcastListViewModelFactory is typed PodcastListScreenViewModelFactory, with Screen only in
     * the type name.
     */
    val podcastListViewModelFactory: PodcastListScreenViewModelFactory
    /**
     * podcastsBookmarksViewModelFactory uses a plural podcasts, while its type is
     * PodcastBookmarksViewModelFactory.
     */
    val podcastsBookmarksViewModelFactory: PodcastBookmarksViewModelFactory
    val puzzlerPuzzlesViewModelFactory: PuzzlerPuzzlesViewModelFactory
    val puzzlesViewModelFactory: PuzzlesViewModelFactory
    val searchScreenViewModelFactory: SearchScreenViewModelFactory
    val topicSelectorViewModelFactory: TopicSelectorViewModelFactory
    val webviewPuzzleViewModelFactory: WebviewPuzzleViewModelFactory
    // endregion ViewModels Factories

    // region Mappers (All of them)
    val appConfigEntityMapper: AppConfigEntityMapper
    val appConfigResponseMapper: AppConfigResponseMapper
    val articleEntityMapper: ArticleEntityMapper
    /**
     * ArticleListReponseMapper is used as the import spells it, so renaming that class means
     * changing both the import and this property's type.
     */
    val articleListReponseMapper: ArticleListReponseMapper
    /**
     * downloadedPodcastEpisodeEntityMapper is typed DownloadPodcastEpisodeEntityMapper, and it is
     * a different type from podcastEpisodeEntityMapper below.
     */
    val downloadedPodcastEpisodeEntityMapper: DownloadPodcastEpisodeEntityMapper
    val mediaItemToContentTabMapper: MediaItemToContentTabMapper
    val newsSectionMapper: NewsSectionMapper
    val newsSubsectionMapper: NewsSubsectionMapper
    val podcastEntityMapper: PodcastEntityMapper
    val podcastEpisodeEntityMapper: PodcastEpisodeEntityMapper
    val puzzlerPuzzlesEntityMapper: PuzzlerPuzzlesEntityMapper
    val puzzlesEntityMapper: PuzzlesEntityMapper
    /**
     * SearchEntityMapper is imported from the screens.searchscreen package, not from data.mapper
     * like the other mappers in this group.
     */
    val searchEntityMapper: SearchEntityMapper
    val webviewPuzzleEntityMapper: WebviewPuzzleEntityMapper
    // endregion Mappers

    // region Utils (All of them)
    val articleListDeserializer: ArticleListDeserializer
    /**
     * audioHelper is typed SDKAudioHelper from the media package, grouped with the utilities even
     * though it lives outside util.
     */
    val audioHelper: SDKAudioHelper
    val dateFormatter: DateFormatter
    /**
     * Exposed as typeConverter, singular, while its type is Converters from the
     * entity.typeConverters package.
     */
    val typeConverter: Converters
    val jsonFileHelper: JsonFileHelper
    val jsonParser: JsonParser
    /**
     * XML parsing is split between XmlPodcastParser and XmlPuzzleParser, two separate types, while
     * JSON goes through jsonParser and jsonFileHelper above.
     */
    val xmlPodcastParser: XmlPodcastParser
    val xmlPuzzleParser: XmlPuzzleParser
    /**
     * deepLinkHelper is typed DeepLinkManager from the messaging.push package and is grouped with
     * the utilities although it is imported from outside util.
     */
    val deepLinkHelper: DeepLinkManager
    /** Downloads and deletes podcast episodes (the downloads table and the reader cache). */
    val downloadManager: DownloadManager
    // endregion Utils
}
