/*
 * Defines the app's dependency-injection component tree and links each child component to its
 * parent. SingletonC is the root and owns ActivityRetainedC and ServiceC; ActivityRetainedC owns
 * ActivityC and ViewModelC; ActivityC owns FragmentC and ViewC; FragmentC owns ViewWithFragmentC.
 * Each child has a Builder extending a Hilt builder interface, and a @Binds method in a module
 * installed on the parent exposes it under that interface, so Hilt's component managers can build
 * the child from its parent. A child sees its ancestors' bindings, but never the reverse.
 */
package com.elrito.yachtquest;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.elrito.yachtquest.admin.AdminMetricsViewModel_HiltModules;
import com.elrito.yachtquest.admin.AdminUsersViewModel_HiltModules;
import com.elrito.yachtquest.auth.AuthViewModel_HiltModules;
import com.elrito.yachtquest.data.location.ForegroundLocationService_GeneratedInjector;
import com.elrito.yachtquest.data.location.GpsSyncWorker_HiltModule;
import com.elrito.yachtquest.data.notifications.YachtMessagingService_GeneratedInjector;
import com.elrito.yachtquest.di.DatabaseModule;
import com.elrito.yachtquest.di.EventsModule;
import com.elrito.yachtquest.di.LocationModule;
import com.elrito.yachtquest.di.NetworkModule;
import com.elrito.yachtquest.di.SocketModule;
import com.elrito.yachtquest.di.SoundModule;
import com.elrito.yachtquest.di.StorageModule;
import com.elrito.yachtquest.events.AdminCreateEventViewModel_HiltModules;
import com.elrito.yachtquest.events.EventDetailViewModel_HiltModules;
import com.elrito.yachtquest.events.EventListViewModel_HiltModules;
import com.elrito.yachtquest.events.SettingsViewModel_HiltModules;
import com.elrito.yachtquest.gameplay.GameMapViewModel_HiltModules;
import com.elrito.yachtquest.gameplay.simulator.SimulatorForegroundService_GeneratedInjector;
import com.elrito.yachtquest.replay.ReplayViewModel_HiltModules;
import com.elrito.yachtquest.results.ResultsViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class YachtQuestApp_HiltComponents {
  private YachtQuestApp_HiltComponents() {
  }

  /**
   * Listing FragmentC as a subcomponent and installing this module on ActivityC makes fragments
   * children of the activity component.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installs the ViewWithFragmentC builder module, and its entry points let Hilt fetch the
   * fragment's view-model factories and that child builder.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Installed on ActivityC, so a view attached straight to an activity gets a component under the
   * activity rather than a fragment.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Lists no modules, so everything it can inject comes from ActivityC and its ancestors.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Installed on FragmentC, which is how a view created inside a fragment reaches its own
   * component.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Lists no modules, so its bindings come from FragmentC and above.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Implements MainActivity_GeneratedInjector to fill MainActivity's fields; its two builder
   * modules make FragmentC and ViewC its children.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Also installed on ActivityRetainedC, which makes ViewModelC a sibling of ActivityC, so view
   * models cannot inject activity-level bindings.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Outlives configuration changes of an activity, so its scoped objects are shared by each
   * ActivityC and ViewModelC beneath it. It holds each view model's KeyModule, which marks that
   * view model for Hilt creation, while the matching BindsModule sits on ViewModelC.
   */
  @Subcomponent(
      modules = {
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          AuthViewModel_HiltModules.KeyModule.class,
          EventListViewModel_HiltModules.KeyModule.class,
          EventDetailViewModel_HiltModules.KeyModule.class,
          AdminCreateEventViewModel_HiltModules.KeyModule.class,
          AdminUsersViewModel_HiltModules.KeyModule.class,
          AdminMetricsViewModel_HiltModules.KeyModule.class,
          GameMapViewModel_HiltModules.KeyModule.class,
          ResultsViewModel_HiltModules.KeyModule.class,
          ReplayViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Built per view model; its ten BindsModules feed the map that HiltViewModelFactory reads
   * through ViewModelFactoriesEntryPoint, each paired with the same view model's KeyModule on
   * ActivityRetainedC.
   */
  @Subcomponent(
      modules = {
          AuthViewModel_HiltModules.BindsModule.class,
          EventListViewModel_HiltModules.BindsModule.class,
          EventDetailViewModel_HiltModules.BindsModule.class,
          AdminCreateEventViewModel_HiltModules.BindsModule.class,
          AdminUsersViewModel_HiltModules.BindsModule.class,
          AdminMetricsViewModel_HiltModules.BindsModule.class,
          GameMapViewModel_HiltModules.BindsModule.class,
          ResultsViewModel_HiltModules.BindsModule.class,
          ReplayViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Built directly from SingletonC and implements the injector interfaces for
   * ForegroundLocationService, YachtMessagingService and SimulatorForegroundService, so these
   * services see singleton bindings but none from activities or view models.
   */
  @Subcomponent
  public abstract static class ServiceC implements ForegroundLocationService_GeneratedInjector,
      YachtMessagingService_GeneratedInjector,
      SimulatorForegroundService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Installed on SingletonC; this link lets each activity's retained component be created from the
   * root.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed on SingletonC, so ServiceC is a direct child of the root and bypasses the activity
   * branch.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          DatabaseModule.class,
          EventsModule.class,
          GpsSyncWorker_HiltModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          LocationModule.class,
          NetworkModule.class,
          SocketModule.class,
          SoundModule.class,
          StorageModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
      }
  )
  @Singleton
  public abstract static class SingletonC implements YachtQuestApp_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }
}
