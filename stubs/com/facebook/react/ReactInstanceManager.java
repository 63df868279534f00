// Plain stand-in for React Native's ReactInstanceManager (a JavaScript engine, whose native
// libraries can't load here). It keeps what the builder is given; no JavaScript runs.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

	public static class Builder {
		private Application application;
		private String jsMainModuleName;
		private String jsBundleFile;
		private String bundleAssetName;
		private boolean useDeveloperSupport;
		private LifecycleState initialLifecycleState = LifecycleState.BEFORE_CREATE;
		private final List<ReactPackage> packages = new ArrayList<ReactPackage>();

		private Builder() {
		}

		public Builder setApplication(Application application) {
			this.application = application;
			return this;
		}

		public Builder setJSMainModuleName(String jsMainModuleName) {
			this.jsMainModuleName = jsMainModuleName;
			return this;
		}

		public Builder addPackage(ReactPackage reactPackage) {
			packages.add(reactPackage);
			return this;
		}

		public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
			this.useDeveloperSupport = useDeveloperSupport;
			return this;
		}

		public Builder setInitialLifecycleState(LifecycleState initialLifecycleState) {
			this.initialLifecycleState = initialLifecycleState;
			return this;
		}

		public Builder setJSBundleFile(String jsBundleFile) {
			this.jsBundleFile = jsBundleFile;
			return this;
		}

		public Builder setBundleAssetName(String bundleAssetName) {
			this.bundleAssetName = bundleAssetName;
			return this;
		}

		public ReactInstanceManager build() {
			return new ReactInstanceManager(packages, initialLifecycleState);
		}
	}

	private final List<ReactPackage> packages;
	private LifecycleState lifecycleState;

	private ReactInstanceManager(List<ReactPackage> packages, LifecycleState lifecycleState) {
		this.packages = new ArrayList<ReactPackage>(packages);
		this.lifecycleState = lifecycleState;
	}

	public static Builder builder() {
		return new Builder();
	}

	public void onHostDestroy(Activity activity) {
		lifecycleState = LifecycleState.BEFORE_CREATE;
	}

	/** There are no developer options without the engine. */
	public void showDevOptionsDialog() {
	}
}
