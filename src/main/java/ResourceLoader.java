/**
 * Fills AppState with the path lists and settings the game reads. The fixed resource "/b" names an
 * index file, whose lines name eleven more files: image, place, sprite and fish lists, data paths,
 * resource paths, and the maxCount source. dataPaths then supplies the global settings file, read
 * line by line into the fields from gameCode through sessionToken, plus files for messages, fish
 * image sizes, category names and shop row counts. It all runs once from the constructor, in this
 * order, because each read uses paths stored by an earlier one.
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
		String[] resourceMap = reader.readStrings(indexPath);

        app.imagePaths = reader.readStrings(resourceMap[0]);
        app.imageSizes = reader.readStrings(resourceMap[1]);
        app.placeImagePaths = reader.readStrings(resourceMap[2]);
        app.placeImageSizes = reader.readStrings(resourceMap[3]);
		app.spritePaths = reader.readStrings(resourceMap[4]);
		app.spriteSizes = reader.readStrings(resourceMap[5]);
		app.fishNames = reader.readStrings(resourceMap[6]);
		app.fishImagePaths = reader.readStrings(resourceMap[7]);
		app.dataPaths = reader.readStrings(resourceMap[8]);
		app.resourcePaths = reader.readStrings(resourceMap[9]);
		app.maxCount =  reader.readNumber(resourceMap[10], 1);

		String[] globalInfo = reader.readStrings(app.dataPaths[0]);
		app.gameCode = globalInfo[0];
		app.levelId = globalInfo[1];
		app.deviceId = globalInfo[2];
		app.baseUrl = globalInfo[3];
		app.firstPageUrl = globalInfo[4];
		app.secondPageUrl = globalInfo[5];
		app.thirdPageUrl = globalInfo[6];

		app.entryUrl = globalInfo[7];
		app.registerUrl = globalInfo[8];
		app.sessionToken = globalInfo[9];
		// userId is the first line of the same file that feeds messages.
		app.userId = reader.readStrings(app.dataPaths[1])[0];

		app.messages = reader.readStrings(app.dataPaths[1]);
		app.fishImageSizes = reader.readStrings(app.dataPaths[2]);
		app.categoryNames = reader.readStrings(app.dataPaths[4]);
		app.shopRowCounts = reader.readNumbers(app.dataPaths[3]);
	}

}
