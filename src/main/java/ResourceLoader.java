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

        app.imagePaths = reader.readStrings(resourceMap[0]);
        app.imageSizes = reader.readStrings(resourceMap[1]);
        app.spritePathsA = reader.readStrings(resourceMap[2]);
        app.spriteSizesA = reader.readStrings(resourceMap[3]);
		app.spritePathsB = reader.readStrings(resourceMap[4]);
		app.spriteSizesB = reader.readStrings(resourceMap[5]);
		app.codeNames = reader.readStrings(resourceMap[6]);
		app.imageNames = reader.readStrings(resourceMap[7]);
		app.textIndex = reader.readStrings(resourceMap[8]);
		app.resourcePaths = reader.readStrings(resourceMap[9]);
		app.maxCount =  reader.readNumber(resourceMap[10], 1);

		// Needs at least 10 lines, read by position.
		String[] globalInfo = reader.readStrings(app.textIndex[0]);
		app.gameCode = globalInfo[0];
		app.levelId = globalInfo[1];
		app.deviceId = globalInfo[2];
		app.baseUrl = globalInfo[3];
		app.primaryKey = globalInfo[4];
		app.secondaryKey = globalInfo[5];
		app.tertiaryKey = globalInfo[6];

		app.entryUrl = globalInfo[7];
		app.serverUrl = globalInfo[8];
		app.sessionToken = globalInfo[9];
		// userId is the first line of the same file that feeds messages.
		app.userId = reader.readStrings(app.textIndex[1])[0];

		app.messages = reader.readStrings(app.textIndex[1]);
		app.imageIds = reader.readStrings(app.textIndex[2]);
		app.categoryNames = reader.readStrings(app.textIndex[4]);
		app.listSizes = reader.readValue(app.textIndex[3]);
	}

}
