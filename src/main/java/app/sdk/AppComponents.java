package app.sdk;

/**
 * Combined interface for all app components.
 */
public interface AppComponents
        extends AppContextProvider,
                HttpProvider,
                UtilityProvider,
                ResourceProvider,
                MediaProvider,
                SessionProvider,
                CoreComponents,
                ExperienceFactory,
                UseCaseFactory,
                ViewModelFactory,
                AdFactory {
}
