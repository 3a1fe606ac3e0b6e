/**
 * Reads the "/b" index and fills the app's string tables. Every later screen depends on these
 * being loaded first.
 */
public final class ResourceLoader{
	// класс для работы с /b
    public AppState app;
    public ResourceLoader(AppState app) {
	    this.app = app;
		loadResources();
    }
	
	private void loadResources() {
	ResourceReader reader = new ResourceReader(app);
		String indexPath = reader.readStrings("/b")[0];
		// Fixed positions 0-10 in this map. Reordering the file changes which table lands where.
		String[] resourceMap = reader.readStrings(indexPath);

        app.menuStrings = reader.readStrings(resourceMap[0]);
        app.helpStrings = reader.readStrings(resourceMap[1]);
        app.titleStrings = reader.readStrings(resourceMap[2]);
        app.errorStrings = reader.readStrings(resourceMap[3]);
		app.soundNames = reader.readStrings(resourceMap[4]);
		app.configKeys = reader.readStrings(resourceMap[5]);
		app.highScores = reader.readStrings(resourceMap[6]);
		app.imageNames = reader.readStrings(resourceMap[7]);
		app.textIndex = reader.readStrings(resourceMap[8]);
		app.resourcePaths = reader.readStrings(resourceMap[9]);
		app.maxCount =  reader.readNumber(resourceMap[10], 1);

		// Needs at least 10 lines, read by position.
		String[] globalInfo = reader.readStrings(app.textIndex[0]);
		app.appName = globalInfo[0];
		app.appVersion = globalInfo[1];
		app.vendor = globalInfo[2];
		app.homeUrl = globalInfo[3];
		app.helpUrl = globalInfo[4];
		app.supportUrl = globalInfo[5];
		app.buyUrl = globalInfo[6];

		app.playerName = globalInfo[7];
		app.contact = globalInfo[8];
		app.secret = globalInfo[9];
		// userId is the first line of the same file that feeds textLines.
		app.userId = reader.readStrings(app.textIndex[1])[0];

		app.textLines = reader.readStrings(app.textIndex[1]);
		app.arcWidths = reader.readStrings(app.textIndex[2]);
		app.arcHeights = reader.readStrings(app.textIndex[4]);
		app.timeout = reader.readValue(app.textIndex[3]);
	}

}
