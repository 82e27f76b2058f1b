/*
 * Supplies the Spanish versions of the deployment client's messages and labels, chosen by
 * ResourceBundle.getBundle for a Spanish locale under the same base name as the English table. It
 * defines the same keys as Resources_en, so a getString call with any of those keys returns
 * Spanish text when this bundle is selected. Like its sibling locale classes, it holds only a
 * static table that ListResourceBundle reads into a lookup map when a key is first requested.
 */
package com.genexus.deployment.client;

import java.util.ListResourceBundle;

/**
 * Keys are matched exactly and case-sensitively; a key not listed here is sought in the parent
 * bundle, if getBundle set one, before getString gives up with MissingResourceException.
 */
public class Resources_es extends ListResourceBundle {
	/**
	 * Same {key, value} row layout as the English table. The add, modify and delete rows sit in a
	 * different order there, which is harmless because rows are stored in a map by key. Several
	 * values hold accented vowels and '¿', so the file must be compiled with the encoding it is
	 * saved in, or javac will store different characters. Leading spaces, '*' marks and the
	 * doubled backslashes of the registry messages, which become single backslashes at run time,
	 * are kept exactly as written.
	 */
	private static final Object[][] contents = {
		{ "lblAppName", "Nombre:" },
		{ "lblAppDesc", "Descripcion:" },
		{ "lblAppServerVersion", "Version Servidor:" },
		{ "lblAppVendor", "Vendor:" },
		{ "lblAppVersion", "Version:" },
		{ "lblUpdate", "Actualizando " },
		{ "lblLoadUpdate", "Cargando " },
		{ "client.retrieving", "Recibiendo informacion de versiones" },
		{ "client.retrieved", "Informacion de versiones recibida" },
		{ "client.serverErased", " ha sido eliminado de la Lista de Servidores" },
		{ "client.appList", "Lista de Aplicaciones" },
		{ "client.serverList", "Lista de Servidores" },
		{ "client.executing", "Ejecutando " },
		{ "client.appExists", "Nombre de aplicacion ya existente" },
		{ "client.mainExists", "Ese nombre de Main ya existe" },
		{ "client.loading", "Cargando " },
		{ "client.appAdded", " ha sido agregado a la Lista de Aplicaciones" },
		{ "client.appErased", " ha sido eliminado de la Lista de Aplicaciones" },
		{ "client.checked", "Aplicacion chequeada" },
		{ "client.updated", "Aplicacion actualizada" },
		{ "client.loadException", "Ultima version cargada" },
		{ "client.noDesc", "Sin descripcion" },
		{ "client.add", "Agregar" },
		{ "client.modify", "Modificar" },
		{ "client.delete", "Eliminar" },
		{ "client.exit", "Salir" },
        { "client.srvAlrExists", "Ese Server-Path ya existe" },
        { "client.srvUpdate", "Configuración de servidores" },
        { "client.srvBlankName", "Debe ingresar nombre del Servidor" },
		{ "client.confirm", "Aceptar" },
		{ "client.cancel", "Cancelar" },
		{ "client.alreadyUpd", "Una aplicacion todavía se esta actualizando, encolando actualizacion" },
		{ "client.processDead", "ERROR: Downloader inválido -> " },
		{ "client.localApps", "Aplicaciones locales" },
		{ "client.remoteApps", "Aplicaciones remotas" },
		{ "client.about", "Acerca de..." },
		{ "client.setup", "Setup" },
		{ "client.help", "Help" },
		{ "client.servers", "Servidores" },
		{ "client.settings", "Configuración" },
		{ "client.synchroInit", "Sincronizar Aplicaciones" },
		{ "client.synchroCancel", "Cancelar Sincronización" },
		{ "client.stillUpdating", " aplicaciones actualizandose. ¿Quiere Salir?" },
		{ "client.currentUpdating", " aplicaciones estan siendo actualizadas" },
		{ "client.invalidApp", "Nombre de aplicacion inválido" },
		{ "client.invalidShortcut", "No se puede crear Shortcut a la aplicacion" },
		{ "client.synchroEnd", "Sincronización finalizada" },
		{ "client.execFinished", "Ejecución finalizada" },
		{ "client.renameException", "No se puede abrir * para escritura" },
        { "client.deleteException", "No se puede eliminar * porque esta actualmente en uso" },
        { "client.delAppSure", "Quiere eliminar * de la Lista de Aplicaciones?" },
		{ "client.delServerSure", "Quiere eliminar * de la Lista de Servidores?" },
		{ "client.uncompressing", "Descomprimiendo *..." },
		{ "client.registerDLL", "Registrando *..." },
		{ "client.GXWSUpdated", "Se ha instalado una nueva version del GXWS. GXWS se reiniciará" },
		{ "client.GXWSNewVersion", "Se instalará una nueva versión del GXWS" },
		{ "client.appNotInstalled", "No Instalada" },
		{ "client.unknown", "Desconocida" },
		{ "client.listingServerApps", "Obteniendo lista de aplicaciones de *" },
		{ "client.unsuppAuthScheme", "Esquema de Autenticación NO Soportado: *" },
		{ "client.earlierAppsIni", "La version del archivo 'Applications.ini' es errónea. Se esperaba la version *" },
		{ "client.askMessageAppear", "¿ Quiere que aparezca este mensaje la próxima vez ?" },
		{ "client.domainNameNeeded", "Se necesita el nombre del dominio del usuario para el esquema de autenticación *" },
		{ "client.settingsOverriden", "Algunas aplicaciones no utilizan estos seteos. ¿ Desea que se utilizen esos seteos ?" },
		{ "client.newerFilesIniVersion", "El servidor '*' tiene algunas entradas del archivo FILES.INI de una version más reciente del GXWS" },
		{ "mainClient.downloadError", "Ocurrió un error al cargar la aplicación" },
		{ "mainClient.executeError", "Ocurrió un error al ejecutar la aplicación" },
		{ "mainClient.loadOldVersion", "Ocurrió un error al cargar la aplicación. ¿Desea ejecutar la version local?" },
		{ "mainClient.yes", "Si" },
		{ "mainClient.no", "No" },
		{ "mainClient.updatingClient", "Actualizando GXWS" },
		{ "mainClient.operationCancelled", "Operación cancelada por el usuario" },
		{ "mainClient.GXWSCheckError", "Ocurrió un error mientras se chequeaba por actualizaciones del GXWS" },
		{ "uninstall.remove", "¿ Eliminar * ?" },
		{ "uninstall.failed", "No se encontró información de la aplicación" },
		{ "uninstall.deleteError", "No se puede eliminar '*' en este momento" },
		{ "uninstall.succeded", "Se ha desinstalado *!" },
		{ "uninstall.notSucceded", "* no se pudo desinstalar en este momento" },
		{ "uninstall.GXWSunsuccesful", "Se deben desinstalar todas las aplicaciones GeneXus registradas primero" },
		{ "httpJar.checking", "Chequeando *" },
		{ "httpJar.addedDependency", "Agregando dependencia" },
		{ "httpJar.writing", "Guardando *" },
		{ "httpJar.written", "* guardado" },
		{ "httpJar.updating", "Actualizando *" },
		{ "do_reboot", "Debe reiniciar su equipo. ¿Quiere hacerlo ahora?" },
		{ "suggest_reboot", "Debe reiniciar su equipo para utilizar esta aplicación" },
		{ "err_reading_dcom", "Error leyendo la entrada de registro HKLM\\SOFTWARE\\Microsoft\\Rpc"},
		{ "err_reading_ole", "Error leyendo la entrada de registro HKLM\\SOFTWARE\\Microsoft\\Ole" },
		{ "err_writing_dcom", "Error escribiendo la entrada de registro HKLM\\SOFTWARE\\Microsoft\\Rpc" },
		{ "err_writing_ole", "Error escribiendo la entrada de registro HKLM\\SOFTWARE\\Microsoft\\Ole" },	
        { "client.server", "Servidor" },
        { "client.path", "Ruta" },
        { "client.user", "Usuario" },
        { "client.password", "Password" },
        { "client.realm", "Realm" },
        { "client.scheme", "Scheme" }
	};
	/**
	 * Called by ListResourceBundle to fill its lookup map; the same static array is returned on
	 * every call, never a copy, so there is no per-instance data.
	 */
	public Object[][] getContents() {
		// A duplicate key added to the table would silently replace the earlier row, because the
		// superclass puts rows into its map in array order.
		return contents;
	}
}
