/*
 * Reacts to a change in content system settings by pushing one availability flag to the
 * content-system provider of each LMS integration. The flag is true only when both the content
 * system and the content collection view are enabled. It is computed once, so every provider
 * receives the same value. Integrations with no provider are skipped, and a null integration list
 * ends the call.
 */
package blackboard.cms.integration;

import blackboard.cms.util.CSConfig;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.provider.ContentSystemProvider;
import blackboard.platform.integration.service.ConfigEventListener;
import blackboard.platform.integration.service.LmsIntegrationManager;
import blackboard.platform.integration.service.LmsIntegrationManagerExFactory;
import blackboard.platform.integration.service.LmsProviderFactory;

import java.util.List;

public class SettingChangeEventListener implements ConfigEventListener {

	@Override
	public void contentSystemSettingsChanged() {
		LmsIntegrationManager manager = LmsIntegrationManagerExFactory.getInstance(false);
		List<LmsIntegration> lst = manager.getAllIntegrations();
		if (lst == null) return;
		boolean isCsEnabled = CSConfig.isContentSystemEnabled() && CSConfig.getContentCollectionViewEnabled();
		for (LmsIntegration lmsInt : lst) {
			ContentSystemProvider c = LmsProviderFactory.getContentSystemProvider(lmsInt.getId());
			if (c != null) {
				c.updateContentSystemAvailability(isCsEnabled);
			}
		}
	}

	
}
