/*
 * Handles FirmAccountVerifyMessage by re-verifying, through the user profile handler from
 * ConfigureLoader, the domains and accounts of every site that has a cloud domain. For each such
 * site it verifies the domain of the site's own firm context, then its accounts through
 * accountVerify. It then repeats both steps for each sub-firm returned by SubFirmProfileBO. Each
 * verify call is wrapped on its own, so a failing firm or account is logged and the walk goes on.
 */
package com.inet.xportal.nosql.web.service;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.message.FirmAccountVerifyMessage;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.event.EventProvider;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("FirmAccountVerifyService")
@XPortalEvent(clazz = FirmAccountVerifyMessage.class)
public class FirmAccountVerifyService implements EventProvider<FirmAccountVerifyMessage> {

	private static final Logger logger = LoggerFactory.getLogger(FirmAccountVerifyService.class);

	@Inject
	private SiteBO siteBO;

	@Inject
	private SubFirmProfileBO subfirmBO;

	@Inject
	private AccountBO accountBO;

	@Override
	public void delivery(FirmAccountVerifyMessage message) {

		SearchDTO sites = siteBO.query();
		if (sites != null && sites.getTotal() > 0) {

			for (SiteDataModel site : (List<SiteDataModel>) sites.getItems()) {

				// A site with no cloud domain is skipped entirely, sub-firms included.
				if (StringUtils.hasLength(site.getCloudDomain())) {

					try {

						// first try site
						ConfigureLoader.INSTANCE.ini().getHdlUserProfile().firmDomainVerify(
								SiteProfileUtil.getAccountDomain(site, site.getFirmContext()),
								SiteProfileUtil.getOrgDomain(site, site.getFirmContext()));

					} catch (Throwable err) {
						logger.warn("Firm {} fail at verify! {}", site.getName(), err);
					}

					accountVerify(site, site.getFirmContext(), site.getPrefix());

					// then sub-firm
					SearchDTO subfirms = subfirmBO.query();
					if (subfirms != null && subfirms.getTotal() > 0) {

						for (SubFirmProfile subfirm : (List<SubFirmProfile>) subfirms.getItems()) {

							try {
								ConfigureLoader.INSTANCE.ini().getHdlUserProfile().firmDomainVerify(
										SiteProfileUtil.getAccountDomain(site, subfirm.getPrefix()),
										SiteProfileUtil.getOrgDomain(site, subfirm.getPrefix()));
							} catch (Throwable err) {
								logger.warn("Firm {} fail at verify! {}", subfirm.getName(), err);
							}

							// Sub-firm accounts are looked up with the sub-firm prefix as the firm
							// context and the site's prefix.
							accountVerify(site, subfirm.getPrefix(), site.getPrefix());
						}
					}
				}
			}
		}
	}

	/**
	 * Lists the accounts of one firm context within a site prefix and verifies each one; a null or
	 * empty result does nothing.
	 */
	private void accountVerify(SiteDataModel site, String firmContext, String prefix) {
		SearchDTO users = accountBO.queryBySite(firmContext, prefix);
		logger.debug("Query firm {} account {}", firmContext, users);

		if (users != null && users.getTotal() > 0) {

			for (AccountDataModel account : (List<AccountDataModel>) users.getItems()) {

				logger.debug("User {} verifing...", account.getUsername());

				try {

					// The org domain comes from the account's own firm context, not from the
					// firmContext argument.
					ConfigureLoader.INSTANCE.ini().getHdlUserProfile().firmAccountVerify(
							SiteProfileUtil.getOrgDomain(site, account.getFirmContext()), account.getUsername());

				} catch (Throwable err) {
					logger.warn("The user {} fail at verify! {}", account.getUsername(), err);
				}
			}
		}
	}
}
