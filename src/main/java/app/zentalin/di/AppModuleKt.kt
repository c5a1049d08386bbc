package app.zentalin.di

/**
 * The application dependency container
 */
lateinit var AppModuleInstance: AppModule
