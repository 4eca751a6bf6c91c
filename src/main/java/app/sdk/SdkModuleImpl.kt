/*
 * Combines eleven provider and factory modules into one AppComponents, forwarding each interface's
 * calls to its own module through Kotlin class delegation. Because this is a data class, equality
 * and hashCode compare those eleven modules.
 */
package app.sdk

data class SdkModuleImpl(
    private val providerModule: AppContextProvider,
    private val networkModule: HttpProvider,
    private val dataSourceModule: UtilityProvider,
    private val servicesModule: ResourceProvider,
    private val mediaModule: MediaProvider,
    private val adLoaderModule: SessionProvider,
    private val repositoryModule: CoreComponents,
    private val analyticsModule: ExperienceFactory,
    private val useCaseModule: UseCaseFactory,
    private val viewModelModule: ViewModelFactory,
    private val adFactory: AdFactory
) : AppComponents,
    AppContextProvider by providerModule,
    HttpProvider by networkModule,
    UtilityProvider by dataSourceModule,
    MediaProvider by mediaModule,
    ResourceProvider by servicesModule,
    SessionProvider by adLoaderModule,
    CoreComponents by repositoryModule,
    ExperienceFactory by analyticsModule,
    UseCaseFactory by useCaseModule,
    ViewModelFactory by viewModelModule,
    AdFactory by adFactory {
    /**
     * Built once, on the first getStartupHandler call, from the same repository module that serves
     * CoreComponents.
     */
    private val startup by lazy { StartupHandler(repositoryModule) }

    fun getStartupHandler(): StartupHandler = startup
}
