/*
 * Imports every .html or .htm file in a directory as a portfolio page template. The title is the
 * file name with its extension removed and underscores turned into spaces, and a template is
 * skipped when an existing template already has that exact title. New templates are saved as
 * unavailable and read back to confirm the HTML was stored.
 */
package blackboard.cms.commandline;

import blackboard.cms.portfolio.PortfolioPageTemplate;
import blackboard.cms.portfolio.PortfolioPageTemplateManager;
import blackboard.db.logging.Logger;
import blackboard.util.BbSystemWrapper;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * imports portfolio pages into the database
 * 
 */
public class CreatePortfolioPageTemplateTool implements CommandLineTool {

	private final File _templateDir;

	/**
	 * Constructor
	 * @param inputDir
	 */
	public CreatePortfolioPageTemplateTool(final File inputDir) {
		_templateDir = inputDir;
	}

	/* (non-Javadoc)
	 * @see blackboard.cms.commandline.CommandLineTool#run(blackboard.db.logging.Logger)
	 */
	public int run(Logger logger) throws Exception {
		String html = null;
		String title = null;
		// Loaded once before the loop and never updated, so the duplicate check only sees
		// templates that existed before this run.
		final List<PortfolioPageTemplate> allTemplates = PortfolioPageTemplateManager.loadAll();
		// listFiles returns null when the path is not a readable directory; the tool then imports
		// nothing and still returns 0.
		final File[] files = _templateDir.listFiles();
		if (files != null) {
			for (final File f : files) {
				// For example "My_Page.HTML" passes the case-insensitive extension test and
				// becomes the title "My Page".
				title = f.getName();
				// use comparison to avoid issues with mixed case
				if (title.toLowerCase().endsWith(".html") || title.toLowerCase().endsWith(".htm")) {
					// strip off the extension
					title = title.substring(0, title.lastIndexOf("."));

					// replace underscores with spaces
					title = title.replace('_', ' ');

					html = FileUtil.readStringFromFile(f);

					// make sure we don't duplicate entries
					boolean duplicate = false;
					Iterator<PortfolioPageTemplate> itr = allTemplates.iterator();
					while (itr.hasNext()) {
						PortfolioPageTemplate temp = itr.next();
						duplicate = duplicate || temp.getTitle().equals(title);
					}
					if (!duplicate) {
						PortfolioPageTemplate ppt = new PortfolioPageTemplate();
						ppt.setTitle(title);
						ppt.setHtml(html);
						// New templates start unavailable, so an administrator must enable them.
						ppt.setAvailableInd(false);
						PortfolioPageTemplateManager.save(ppt);
						PortfolioPageTemplate pptLoaded = PortfolioPageTemplateManager.loadById(ppt.getId());
						// Counts retries: the save is repeated at most three times while the
						// stored HTML differs from the file, after which the template is reported
						// as added anyway.
						int j = 0;
						/* attempts to reload and resave if html not successfully saved */
						while (j < 3 && !pptLoaded.getHtml().equals(ppt.getHtml())) {
							PortfolioPageTemplateManager.save(ppt);
							pptLoaded = PortfolioPageTemplateManager.loadById(ppt.getId());
							j++;
						}
						logger.info("Added portfolio template '" + title + "'.");
					} else {
						logger.info("Portfolio template '" + title + "' already in database.");
					}

				}
			}
		}
		return 0;
	}

	/**
	 * main
	 * @param args
	 */
	public static void main(String[] args) {
		// Only the first argument is used, as the template directory.
		if (!CommandLine.hasAllArgs(args, 1)) {
			BbSystemWrapper.println("You must provide a path to directory containing the templates.");
			System.exit(1);
		}

		final File path = new File(args[0]);
		final CreatePortfolioPageTemplateTool cppt = new CreatePortfolioPageTemplateTool(path);
		CommandLine.runCommandLineTool(cppt);
	}
}
