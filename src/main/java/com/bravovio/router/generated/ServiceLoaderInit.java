/*
 * Calls the static register() method of each of 34 registrar classes, one after another in the
 * fixed order written in init. It keeps no state of its own: calling init twice runs every
 * register() twice, and nothing here records whether init has already run. Each registrar's effect
 * lives in that class, so this method only fixes when and in what sequence registration happens.
 */
package com.bravovio.router.generated;

import app.router.registry.PaymentServiceRegistrar;
import app.router.registry.AccountServiceRegistrar;
import app.router.registry.CommunityServiceRegistrar;
import app.router.registry.ActionAnnotationRegistrar;
import app.router.registry.MusicFloatServiceRegistrar;
import app.router.registry.UriRegistrar7b9c;
import app.router.registry.UriRegistrar991e;
import app.router.registry.UriRegistrarf240;
import app.router.registry.AppUpdateRegistrar;
import app.router.registry.UriRegistrarf4a8;
import app.router.registry.UriRegistrar8bbc;
import app.router.registry.FastLoginRegistrar;
import app.router.registry.UriRegistrarcd83;
import app.router.registry.UriRegistrar2f0b;
import app.router.registry.UriRegistrar89dc;
import app.router.registry.UriRegistrar83b7;
import app.router.registry.UriRegistrar9087;
import app.router.registry.GooglePlayRegistrar;
import app.router.registry.UriRegistrar568b;
import app.router.registry.UriRegistrar6f24;
import app.router.registry.AppOperationRegistrar;
import app.router.registry.UriRegistrar3243;
import app.router.registry.UriRegistrar2f94;
import app.router.registry.UriRegistrara562;
import app.router.registry.UriRegistrarcdb9;
import app.router.registry.UriRegistrarb14b;
import app.router.registry.UriRegistrarc163;
import app.router.registry.UriRegistrar73a4;
import app.router.registry.UriRegistrar2436;
import app.router.registry.TikTokRegistrar;
import app.router.registry.UriRegistrarc7ec;
import app.router.registry.UriRegistrar1443;
import app.router.registry.UriRegistrar5acf;
import app.router.registry.FacebookRegistrar;

public class ServiceLoaderInit
{
	/**
	 * The order of these calls is the order in which registrations take place, so a registrar that
	 * expects another to have registered first relies on its position in this list.
	 */
	public static void init() {
		// No call is guarded: an exception from one register() propagates out of init and skips
		// every registrar listed after it.
		UriRegistrar9087.register();
		UriRegistrarc163.register();
		UriRegistrar991e.register();
		FacebookRegistrar.register();
		UriRegistrarcd83.register();
		UriRegistrar89dc.register();
		UriRegistrarc7ec.register();
		UriRegistrar73a4.register();
		UriRegistrarf240.register();
		UriRegistrar3243.register();
		UriRegistrar8bbc.register();
		UriRegistrar2f94.register();
		UriRegistrar2f0b.register();
		UriRegistrarcdb9.register();
		UriRegistrar6f24.register();
		UriRegistrar83b7.register();
		UriRegistrar568b.register();
		UriRegistrar7b9c.register();
		PaymentServiceRegistrar.register();
		UriRegistrar2436.register();
		AccountServiceRegistrar.register();
		TikTokRegistrar.register();
		UriRegistrara562.register();
		FastLoginRegistrar.register();
		ActionAnnotationRegistrar.register();
		CommunityServiceRegistrar.register();
		UriRegistrarf4a8.register();
		MusicFloatServiceRegistrar.register();
		UriRegistrarb14b.register();
		AppOperationRegistrar.register();
		GooglePlayRegistrar.register();
		UriRegistrar5acf.register();
		AppUpdateRegistrar.register();
		UriRegistrar1443.register();
	}
}
