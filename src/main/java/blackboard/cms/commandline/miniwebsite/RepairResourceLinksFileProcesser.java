package blackboard.cms.commandline.miniwebsite;

import blackboard.admin.snapshot.util.AdminTextUtil;
import blackboard.cms.artifact.ArtifactManagerFactory;
import blackboard.cms.commandline.miniwebsite.parser.CssFileParser;
import blackboard.cms.commandline.miniwebsite.parser.HtmlLinkParser;
import blackboard.cms.commandline.miniwebsite.parser.ParserCallback;
import blackboard.cms.commandline.miniwebsite.report.MiniWebSiteRepairReportGenerator;
import blackboard.cms.cxutil.CSFileRestorer;
import blackboard.cms.platform.contentsystem.data.CSResourceLink;
import blackboard.cms.platform.contentsystem.manager.impl.CSResourceLinkDAO;
import blackboard.cms.platform.contentsystem.manager.impl.ResourceLinkManager;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.contentsystem.data.ICSResourceLink;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.util.CollectionUtils;
import blackboard.util.FileUtil;
import blackboard.util.GeneralUtil;
import blackboard.util.IOUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Class RepairResourceLinksFileProcesser. Parses content collection entries finding references
 * to other content collection entries and recreates the missing links between them.
 */
public class RepairResourceLinksFileProcesser implements ParserCallback
{
	/**
	 * The Enum specifies the type of resource link to be created for "indirect" references.
	 */
	public static enum ResourceLinkCreateType
	{
		/** Use parent folder. */
		ParentFolder,

		/** Use referenced content collection entry. */
		ReferencedFile;
	}

	/** prefix to be used when creating the report file. */
	private static final String REPORT_FILE_PREFIX = "RepairResourceLinks_";

	/*
	 * Will be the first check on each referenced entry to continue the processing and will keep track
	 * of the already processed content collection entries for each parent (PID). It is important to
	 * differentiate the entries processed for each parent and not just the whole course.
	 */
	private Map<Id, Set<String>> _pidToProcessedCSEntries = new HashMap<Id, Set<String>>();

	/*
	 * Will keep track of bridelin ids of existing CSResourceLink objects for each pid which is required
	 * when the current referenced CS file isn't processed yet but has a link and therefore we still
	 * need to create a link for it.
	 */
	private Map<Id, Set<String>> _pidToXidsOfResLinks = new HashMap<Id, Set<String>>();

	/**
	 * For current CSResourceLink top xid key, the already processed CS entries by contained TOP CS entity
	 * contained in this link. It is possible for a content page to have more than 1 reference to the same
	 * data files, so we do not want to process them again.
	 */
	private Map<String, Set<String>> _xidToProcessedCSEntries = new HashMap<String, Set<String>>();

	/**
	 * For current CSResourceLink contained host data (top) xid key, all the xids of the processed
	 * resource links which have the same current xid as their parent.
	 */
	private Map<String, Set<String>> _xidToXidsOfResLinks = new HashMap<String, Set<String>>();

	/** current loaded Course object. */
	private Course _currentCourse;

	/** The _current course home directory. */
	private String _currentCourseHomeDir;

	/**
	 * The _resource link create type which determines if we are going to use parent folder or only the
	 * referenced component for creating CSResourceLinks for course material that has "indirect"
	 * reference being an image (or other media file) ,which shares the same parent folder with the
	 * course material it is referenced by it.
	 */
	private ResourceLinkCreateType _resourceLinkCreateType = ResourceLinkCreateType.ParentFolder;

	/** current CSResourceLink that we are recreating any missing referenced links for it. */
	private CSResourceLink _currentResLink;

	/** current flag which indicates if html file or css file has been updated. */
	private boolean _currentFileUpdated;

	/** The _processed CS entries for current pid. */
	private Set<String> _processedCSEntriesForCurrentPid;

	/** The Bridelin Ids of existing CSResourceLink objects for current pid. */
	private Set<String> _xidOfResLinksForCurrentPid;

	/** The _processed CS entries for currently processed top xid. */
	private Set<String> _processedCSEntriesForCurrentTopXid;

	/** The Bridelin Ids of existing CSResourceLink objects for currently processed top xid. */
	private Set<String> _xidOfResLinksForCurrentTopXid;

	/** The _processed course ids. */
	private Set<String> _processedCourseIds = new HashSet<String>();

	//Added for report generation.
	/** The cs resource link dao. */
	private CSResourceLinkDAO _resourceLinkDao = new CSResourceLinkDAO();

	/** The _resource links created for current course. */
	private List<CSResourceLinkWithCsData> _resourceLinksCreatedForCurrentCourse = new ArrayList<CSResourceLinkWithCsData>();

	/** The cs files updated path for current course. */
	private Set<String> _csFilesUpdatedForCurrentCourse = new HashSet<String>();

	/** The referenced cs entities not found for current course. */
	private Set<String> _referencedCsEntitiesNotFoundForCurrentCourse = new HashSet<String>();

	/** The _number of parsed files for current course. */
	private int _numberOfParsedFilesForCurrentCourse = 0;

	/** The starting time of repairing the current course. */
	private long _startingTimeForCurrentCourse = 0;

	///////////////PUBLIC METHODS///////////////////

	/**
	 * Repairs the course files by first loading the corresponding resource link data and then parsing
	 * all the both top and indirect referenced files.
	 *
	 * @param courseId the course id
	 */
	@SuppressWarnings("unchecked")
	public void repairCourse(String courseId) throws Exception
	{

		// Process the course files only if target course id is valid and not already processed.
		if (StringUtil.notEmpty(courseId) && !_processedCourseIds.contains(courseId))
		{
			// The course is only processed when its id is non-empty and was not handled before, so
			// a feed that lists an id twice repairs it once.
			CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();// Used for course ids.
			// Start logging current course being processed.
			StringBuilder sb = new StringBuilder();
			sb.append("Begin repairing resource links -- course_id=");
			sb.append(courseId);
			RepairResourceLinksLogger.getInstance().logInfo(sb.toString());
			// The start time is taken before the course is loaded, so the interval in the report
			// includes loading time.
			_startingTimeForCurrentCourse = System.currentTimeMillis();
			// Related course object is loaded.
			_currentCourse = loadCourseByCourseId(courseId, courseLoader);
			if (_currentCourse != null)
			{   //Load all the resource links for current course for processing.
				// A null list, returned when the course has no links, takes the else branch just
				// like an empty list.
				List<CSResourceLink> resourceLinks =  loadResourceLinksForCourse();
				if (CollectionUtils.notEmpty(resourceLinks))
				{   //Init. the data structure to process the entries for the current course.
					initForNewCourse(resourceLinks);
					//Go over each resource link to determine if the referenced entry has been
					//previously processed or not.
					for (CSResourceLink resourceLink : resourceLinks)
					{
						try
						{
							if (resourceLink != null)
							{
								// Links with PRIVATE storage are skipped entirely: no entries are
								// parsed for them and no links are created under them.
								if (resourceLink.getStorageType() != ICSResourceLink.StorageType.PRIVATE)
								{	//Process only resource links which are not private (user files).
									_currentResLink = resourceLink;
									String bridelinId = resourceLink.getResourceId();
									// This lookup runs before initPidDataStructures. The link is
									// skipped when its target was already reached for the same
									// parent, for example through a reference in another file of
									// that parent.
									_processedCSEntriesForCurrentPid = _pidToProcessedCSEntries.get(resourceLink
											.getParentId());
									//If the resource link xid does not belong to the processed entries then
									//let's start the processing.
									if (_processedCSEntriesForCurrentPid != null
											&& _processedCSEntriesForCurrentPid.contains(bridelinId))
									{
										// Skipping here also skips the report bookkeeping for this
										// link, because all links for the entry were already made
										// for this parent.
										continue;
									}
									//Init. the data structures for current resource link pid.
									initPidDataStructures();
									//Current processed entries for current top xid will be initiated to
									// to be able to store indicate if the current top entry has been processed
									//during the processing of the parent pid.
									if (!_xidToXidsOfResLinks.containsKey(bridelinId))
									{   //This is the first time that this file is being processed for
										//a resource link.
										initXidDataStructures();
										// The pid set already holds this id from initForNewCourse.
										// Adding it to the top set as well makes addResourceLink
										// skip the top entry itself, so no second link to it is
										// created.
										_xidOfResLinksForCurrentPid.add(bridelinId);
										_xidOfResLinksForCurrentTopXid.add(bridelinId);
										//Process the current top referenced resource link.
										processCSFileByBridelinId(bridelinId);
									}
									else
									{   //We have restored this file for another resource link and
										//we do not need to do the host file processing again as we have
										//already done it.
										initXidDataStructures();
										//Add already existing resource links and adjust the existing processed
										//entries data structure to encompass the recently created links
										// by current resource link.
										this.addResourceLinksUsingProcessedDataForOtherPid(
												_xidOfResLinksForCurrentTopXid, _processedCSEntriesForCurrentTopXid,
												false);
									}
								}// Processing of the resource link is done -- we didn't skip it.
							}
						}
						catch (Exception e)
						{   //Do not continue with processing this resource link.
							// A failure on one link is logged, and the loop goes on with the next
							// link of the course.
							RepairResourceLinksLogger.getInstance().logError(
									"Error occurred while processing referenced links for course material id: "
											+ resourceLink.getParentId().toExternalString() + " of type: "
											+ resourceLink.getParentId().getDataType().getName()
											+ " and resource id: " + resourceLink.getResourceId() + " for course id: "
											+ _currentCourse.getCourseId(), e);
						}
					}
				}
				else
				{
					// initForNewCourse only resets these when links exist, so they are cleared
					// here to keep the previous course's data out of this report.
					_resourceLinksCreatedForCurrentCourse.clear();
					_csFilesUpdatedForCurrentCourse.clear();
					_referencedCsEntitiesNotFoundForCurrentCourse.clear();
					_numberOfParsedFilesForCurrentCourse = 0;
					RepairResourceLinksLogger.getInstance().logInfo(
							"No resource links exist for processing for course id: " + _currentCourse.getCourseId());
				}
				// The report is written even when there were no links or every link failed. If
				// writing the report throws, the exception leaves repairCourse before the course
				// id is marked as processed.
				String reportUrl = createFileReport();
				if (StringUtil.notEmpty(reportUrl))
				{
					RepairResourceLinksLogger.getInstance().logInfo("Report for " + courseId + " located at " + reportUrl);
				}
				// Mark the current course id as processed.
				_processedCourseIds.add(courseId);
			}
			else
			{
				// A missing course is not marked as processed and gets no report, so a later call
				// with the same id tries again.
				String msg = String.format("Recovery for Course failed because Target Course id: %s does not exist.",
						courseId);
				RepairResourceLinksLogger.getInstance().logError(msg);
			}
		}
	}

	/**
	 * Adds the resource links for the Resource link Parent id based on currently displayed
	 * resource link top xid from previously restored other Resource link ids and their processed entries.
	 *
	 * @param xidOfResLinksForTopXid the Bridelin ids of resolved resource links for currently displayed resource link top xid.
	 * @param processedCSEntriesForTopXid the processed Content System entries for currently displayed resource link top xid.
	 * @param updateDataForCurrentTopXid if true, xid of newly added Bridelin ids from processed data will be added to the current xid, needed for non processed top xids.
	 */
	private void addResourceLinksUsingProcessedDataForOtherPid(Set<String> xidOfResLinksForTopXid,
			Set<String> processedCSEntriesForTopXid, boolean updateDataForCurrentTopXid)
	{
		//Need to add the processed resource ids only for processed entries TOP xid resource link pids.
		for (String xidOfResLink : xidOfResLinksForTopXid)
		{
			try
			{
				// Each recorded id is reloaded and passed with fromProcessedData set to true. The
				// same id is then reused as is, without the parent-folder lookup.
				FileSystemEntry entry = CSFileRestorer.getFileSystemEntryByBridelinId(xidOfResLink);
				addResourceLink(entry, true, updateDataForCurrentTopXid);
			}
			catch (Exception e)
			{
				RepairResourceLinksLogger.getInstance().logError(
						"Error occurred while creating resource link for course material id: "
								+ _currentResLink.getParentId().toExternalString() + " of type: "
								+ _currentResLink.getParentId().getDataType().getName() + " and resource id: "
								+ xidOfResLink + " for course id: " + _currentCourse.getCourseId(), e);
			}
		}
		//Add the already processed indirect ids directly referenced by the processed entries.
		for (String xidOfProcessedReferencedEntry : processedCSEntriesForTopXid)
		{
			// Merging these entries into the current parent's set makes later references to them
			// under this parent get skipped rather than parsed again.
			_processedCSEntriesForCurrentPid.add(xidOfProcessedReferencedEntry);
			if (updateDataForCurrentTopXid)
			{
				_processedCSEntriesForCurrentTopXid.add(xidOfProcessedReferencedEntry);
			}
		}
	}

	/**
	 * Loads the resource link data for the current course.
	 * @return the {@link List} of {@link CSResourceLink} loaded for the specified course.
	 */
	private List<CSResourceLink> loadResourceLinksForCourse()
	{
		List<CSResourceLink> resourceLinks = null;
		try
		{
			resourceLinks = _resourceLinkDao.loadByCourseId(_currentCourse.getId());
		}
		catch (PersistenceRuntimeException pre)
		{
			// Only key-not-found is turned into a null list; any other persistence error
			// propagates out of repairCourse.
			if (!pre.getIsKeyNotFoundException())
			{
				throw pre;
			}
			resourceLinks = null;
		}
		return resourceLinks;
	}

	/**
	 * Process content system file for links to the other referenced CS entities.
	 *
	 * @param entry the Content System entry.
	 * @throws Exception the exception thrown while processing the file.
	 */
	private void processCSFileForLinks(FileSystemEntry entry) throws Exception
	{
		String bridelinId = null;
		if (entry != null)
		{   //Recreate the CS resource link
			bridelinId = entry.getEntryID();
			// The entry is marked before it is parsed. This way a page that refers to itself, or
			// two pages that refer to each other, stop recursing.
			if (!_processedCSEntriesForCurrentPid.contains(bridelinId))
			{
				//We need to process the links for the current PID, mark it as processed.
				_processedCSEntriesForCurrentPid.add(bridelinId);
				_processedCSEntriesForCurrentTopXid.add(bridelinId);
				//At least recreated the referenced link. The link creation is done for each entry
				//unless the referenced entry was already processed as in that case the processed desc data
				//not only contains all the processed ids directly and indirectly referenced by the processed
				//file but also contains the parent entries that it is referenced by and we do not
				//want to create new link for itself (the xid being evaluated).
				addResourceLink(entry, false, true);
				//Process the file links to other entries.
				parseFile(entry);
			}
			else
			{   // Need to add the processed resource ids and their processed entries if any only for
				//not processed entries TOP xid resource link pids.
				if (_xidToXidsOfResLinks.containsKey(bridelinId))
				{
					// The entry was already processed under this parent, but it was also the top
					// of another link. Its recorded links and entries are copied only when both
					// sets are non-empty.
					Set<String> xidOfResLinksForTopXid = _xidToXidsOfResLinks.get(bridelinId);
					Set<String> processedCSEntriesForTopXid = _xidToProcessedCSEntries.get(bridelinId);
					if (CollectionUtils.notEmpty(xidOfResLinksForTopXid)
							&& CollectionUtils.notEmpty(processedCSEntriesForTopXid))
					{   //Current top entry has not been processed, so let's add the data that it will also
						//be accessible for it.
						addResourceLinksUsingProcessedDataForOtherPid(xidOfResLinksForTopXid,
								processedCSEntriesForTopXid, true);
					}
				}
			}
		}

	}

	/**
	 * Process content system file with the specified entry bridelin id.
	 *
	 * @param bridelinId the Content System entry bridelin id.
	 */
	private FileSystemEntry processCSFileByBridelinId(String bridelinId) throws Exception
	{
		FileSystemEntry entry = null;
		try
		{
			// A load failure does not throw. The id is recorded for the report as not found, and
			// null is returned.
			entry = CSFileRestorer.getFileSystemEntryByBridelinId(bridelinId);
		}
		catch (Exception e)
		{
			entry = null;
			RepairResourceLinksLogger.getInstance().logError("Error occurred while loading Content Collection entry id: " + bridelinId, e);
		}

		if (entry != null)
		{
			this.processCSFileForLinks(entry);
		}
		else
		{
			_referencedCsEntitiesNotFoundForCurrentCourse.add(bridelinId);
			RepairResourceLinksLogger.getInstance().logError("Failed to load Content Collection entry id: " + bridelinId + " and therefore resource link(s) directly or indirectly referenced by this entry can not be created.");
		}
		return entry;
	}

	/*
	 * (non-Javadoc)
	 * @see blackboard.cms.commandline.miniwebsite.parser.ParserCallback#processCSFileByPath(java.lang.String)
	 */
	@Override
	public FileSystemEntry processCSFileByPath(String csPath) throws Exception
	{
		// The HTML and CSS parsers call this for each path they reference. A null return means the
		// path could not be loaded; the path itself is recorded in the not-found set.
		FileSystemEntry entry = null;
		try
		{
			entry = CSFileRestorer.getFileSystemEntryByPath(csPath);
		}
		catch (Exception e)
		{
			entry = null;
			RepairResourceLinksLogger.getInstance().logError("Error occurred while loading Content Collection entry path: " + csPath, e);
		}
		if (entry != null)
		{
			this.processCSFileForLinks(entry);
		}
		else
		{
			_referencedCsEntitiesNotFoundForCurrentCourse.add(csPath);
			RepairResourceLinksLogger.getInstance().logError("Failed to load Content Collection entry path: " + csPath + " and therefore resource link(s) directly or indirectly referenced by this entry can not be created.");
		}
		return entry;
	}

	/**
	 * Creates the resource link for the specified cs entry linked with parent entity through the
	 * current pid.
	 *
	 * @param entry the content system entry to which we want to create a link to.
	 * @param fromProcessedData the flag which determines if the addition of the resource link is from
	 *           already processed data. This is needed as there is a configurable option for
	 *           determining the resource link creation either using the parent folder of the specified
	 *           entry or with the entry itself. When we have to added previously added resource links
	 *           for a different resource link top xid we have to use the same exact bridelin id used
	 *           previously.
	 * @param updateDataForCurrentTopXid if true then added resource link Bridelin id will be tracked for
	 *           the current top xid entry (currently displayed CSResourceLink).
	 */
	private void addResourceLink(FileSystemEntry entry, boolean fromProcessedData, boolean updateDataForCurrentTopXid)
	{
		//Check if we can skip the link creation check
		//1) the entry is null
		//2) indirect referenced entry has already a resource link created.
		//3) top entity entry has already added to the resource list of links for processed entries.
		if (entry != null
				&& (!_xidOfResLinksForCurrentPid.contains(entry.getEntryID()) || !_xidOfResLinksForCurrentTopXid
						.contains(entry.getEntryID())))
		{
			// This point is reached unless the entry already has a link under the current parent
			// and is also recorded for the current top id.
			FileSystemEntry entryOfResourceLink = entry;
			//If the resource link creation is done using referenced file directly (by default we are using
			//the folder where the referenced file is contained), then no need to search for parent
			//dir entry.
			//We will also skip determining the actual referenced file for embed entries as the resource
			//link type determination only applies for indirect calls (e.g,. image src in the html file).
			if (!fromProcessedData && !_xidOfResLinksForCurrentPid.contains(entry.getEntryID()))
			{   //Skip trying to get the entry of the parent folder for every add invocation if we
				//already know the type of link.
				entryOfResourceLink = this.getCSEntryForResourceLink(entry);
			}
			// This id may be the parent folder's rather than the entry's. For example, an image at
			// /courses/C1/pics/a.png links through the folder /courses/C1/pics. The folder lookup
			// is skipped for replayed data, and for entries that already have a link under this
			// parent.
			String bridelinId = entryOfResourceLink.getEntryID();
			// A parent gets at most one link per id, so many files in the same folder produce a
			// single folder link.
			if (!_xidOfResLinksForCurrentPid.contains(bridelinId))
			{
				// Create the new Content System resource link object.
				CSResourceLinkWithCsData resLink = new CSResourceLinkWithCsData(_currentResLink.getCourseId(),
						_currentResLink.getParentId(), bridelinId, _currentResLink.getStorageType(), entryOfResourceLink
								.getName());
				// Persist the resource link object to database.
				_resourceLinkDao.persist(resLink);
				// Build the link properties for persisted resource link.
				ResourceLinkManager.getInstance().addLinkedProperty(resLink.getResourceId());
				//Add this resource link to the list for current pid.
				_xidOfResLinksForCurrentPid.add(bridelinId);
				//Added for Report generation
				_resourceLinksCreatedForCurrentCourse.add(resLink);
			}
			//Add this resource link to the current displayed resource link top xid.
			if (updateDataForCurrentTopXid)
			{
				// The id is recorded for the top even when the link already existed, so that
				// replaying this top for another parent includes it.
				_xidOfResLinksForCurrentTopXid.add(bridelinId);
			}
		}
	}

	/**
	 * Get the actual Content System entry. By default we use the parent folder for the
	 * creation of resource links.
	 *
	 * @param entry the entry
	 * @return the cS entry for resource link
	 */
	private FileSystemEntry getCSEntryForResourceLink(FileSystemEntry entry)
	{
		FileSystemEntry entryOfResourceLink = entry;
		if (_resourceLinkCreateType == ResourceLinkCreateType.ParentFolder)
		{
			// With ReferencedFile, the entry itself is always used. With ParentFolder, the folder
			// is used unless its path is dynamically built.
			String parentPathName = FileSystemUtil.getParentFullName(entry.getName());
			try
			{
				if (!BridelinData.isDynamicallyBuilt(parentPathName))
				{
					entryOfResourceLink = CSFileRestorer.getFileSystemEntryByPath(parentPathName);
				}
			}
			catch (Exception e)
			{
				RepairResourceLinksLogger.getInstance().logError(
						"Error occurred while while loading parent folder entry: " + parentPathName, e);
				//Will not change the entry.
				entryOfResourceLink = entry;
			}
		}
		return entryOfResourceLink;
	}

	/**
	 * Parse the file and fix the references.
	 *
	 * @param entry the Content System entry associated to the file that will be restored.
	 * @throws Exception the exception thrown while parsing the file.
	 */
	private void parseFile(FileSystemEntry entry) throws Exception
	{

		if (needsParsing(entry))
		{
			// The flag is reset before parsing because the parser reports changes through
			// setCurrentFileUpdated.
			_currentFileUpdated = false;
			String fileName = entry.getName();

			String fileContent = CSFileRestorer.getContentOfFileSystemEntry(fileName);
			if (isHtml(entry))
			{// Check for HTML file.
				// must process any HTML file.
				fileContent = new HtmlLinkParser().parse(fileContent, fileName, _currentCourseHomeDir, this);
				// The count includes only HTML and CSS files that were actually parsed, not every
				// entry visited.
				_numberOfParsedFilesForCurrentCourse++;
			}
			else if (isCss(entry))
			{// Check for CSS file.

				fileContent = new CssFileParser().parse(fileContent, fileName, _currentCourseHomeDir, this);
				_numberOfParsedFilesForCurrentCourse++;
			}

			// The file is written back to storage and listed in the report only when the parser
			// reported a change.
			if (_currentFileUpdated)
			{//for report
				_csFilesUpdatedForCurrentCourse.add(entry.getName());
				// write file content back to XFS
				CSFileRestorer.updateCSFile(fileContent, entry.getName());
			}
		}
	}

	/**
	 * Initialize data structures for processing the next course entries.
	 *
	 * @param resourceLinks the loaded resource links for current course.
	 */
	private void initForNewCourse(List<CSResourceLink> resourceLinks)
	{
		// Nothing is reset for an empty list; repairCourse clears the report fields itself in that
		// case.
		if (CollectionUtils.notEmpty(resourceLinks))
		{
			_pidToProcessedCSEntries.clear();
			_pidToXidsOfResLinks.clear();
			_xidToProcessedCSEntries.clear();
			_xidToXidsOfResLinks.clear();
			_resourceLinksCreatedForCurrentCourse.clear();
			_csFilesUpdatedForCurrentCourse.clear();
			_referencedCsEntitiesNotFoundForCurrentCourse.clear();
			_numberOfParsedFilesForCurrentCourse = 0;
			// The course home directory is passed to the parsers with each file.
			_currentCourseHomeDir = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getHomeDirectory(
					_currentCourse);

			//Initialize the _pidToXidsOfResLinks which will be used to determine if the indirect links
			//have already been created for other restored files.
			for (CSResourceLink resourceLink : resourceLinks)
			{
				if (resourceLink != null)
				{
					// The parent sets are seeded with the targets of links already stored for the
					// course. This stops addResourceLink from persisting duplicates of them.
					Set<String> xidOfResLinks = _pidToXidsOfResLinks.get(resourceLink.getParentId());
					if (xidOfResLinks == null)
					{
						xidOfResLinks = new HashSet<String>();
						_pidToXidsOfResLinks.put(resourceLink.getParentId(), xidOfResLinks);
					}
					xidOfResLinks.add(resourceLink.getResourceId());
				}
			}
		}
	}

	/**
	 * Init. the resource link pid data structures, based on the creation or extraction from previously
	 * resource link pid ids.
	 */
	private void initPidDataStructures()
	{
		//Using the Parent ID (pid) of the resource link we can determine if we already processed the
		//current host file.
		_processedCSEntriesForCurrentPid = _pidToProcessedCSEntries.get(_currentResLink.getParentId());
		// The sets are shared by reference with the maps, so adding through the current fields
		// also updates the per-parent state.
		if (_processedCSEntriesForCurrentPid == null)
		{
			_processedCSEntriesForCurrentPid = new HashSet<String>();
			_pidToProcessedCSEntries.put(_currentResLink.getParentId(), _processedCSEntriesForCurrentPid);
		}
		_xidOfResLinksForCurrentPid = _pidToXidsOfResLinks.get(_currentResLink.getParentId());
		if (_xidOfResLinksForCurrentPid == null)
		{
			_xidOfResLinksForCurrentPid = new HashSet<String>();
			_pidToXidsOfResLinks.put(_currentResLink.getParentId(), _xidOfResLinksForCurrentPid);
		}
	}

	/**
	 * Init. the resource link data structures for the current resource link top xid.
	 */
	private void initXidDataStructures()
	{
		// These sets are keyed by the link's resource id, not its parent, so every link to the
		// same top entry shares them.
		_processedCSEntriesForCurrentTopXid = _xidToProcessedCSEntries.get(_currentResLink.getResourceId());
		if (_processedCSEntriesForCurrentTopXid == null)
		{
			_processedCSEntriesForCurrentTopXid = new HashSet<String>();
			_xidToProcessedCSEntries.put(_currentResLink.getResourceId(), _processedCSEntriesForCurrentTopXid);
		}
		_xidOfResLinksForCurrentTopXid = _xidToXidsOfResLinks.get(_currentResLink.getResourceId());
		if (_xidOfResLinksForCurrentTopXid == null)
		{
			_xidOfResLinksForCurrentTopXid = new HashSet<String>();
			_xidToXidsOfResLinks.put(_currentResLink.getResourceId(), _xidOfResLinksForCurrentTopXid);
		}
	}

	/**
	 * Check the file if it needs parsing or not.
	 *
	 * @param entry the Content System entry associated to the file that will be restored.
	 * @return true, if file needs parsing.
	 * @throws Exception the exception thrown while parsing the file.
	 */
	private boolean needsParsing(FileSystemEntry entry) throws Exception
	{
		boolean needsParsing = false;
		// Only non-empty files that are HTML or CSS are parsed; folders fail the FileSystemFile
		// check.
		if (entry != null && (entry instanceof FileSystemFile) && entry.getEntrySize() > 0
				&& (isHtml(entry) || isCss(entry)))
		{
			// Entries that getIsAsArtifact reports as artifacts are never parsed.
			if (ArtifactManagerFactory.getInstance().getIsAsArtifact(entry))
			{
				// If we created artifact for the controlling entity of current Blob.
				// Then - no need to process follow up entries.
			}
			else
			{
				needsParsing = true;
			}
		}
		return needsParsing;
	}

	/**
	 * Checks if a file is HTML or not based on its MIME type or file name.
	 *
	 * @param entry the entry
	 * @return true, if is html
	 * @throws Exception the exception thrown while determining if the entry is an HTML file or not.
	 */
	private boolean isHtml(FileSystemEntry entry) throws Exception
	{
		boolean isHTML = false;
		if ((entry != null) && (entry instanceof FileSystemFile))
		{
			String type = entry.getFileContentType();
			String name = entry.getName().toLowerCase().trim();
			// This matches the HTML MIME type, a ".htm" suffix, or any name ending in "html", such
			// as ".html" or ".xhtml". The name check ignores case and surrounding spaces.
			if (StringUtil.isEqual(type, BridelinFileSystemUtil.FileMime.HTML_MIME.getFileMime()) || name.endsWith(".htm")
					|| name.endsWith("html"))
			{
				isHTML = true;
			}
		}
		return isHTML;
	}

	/**
	 * Checks if a file is CSS or not based on its file name.
	 *
	 * @param entry the entry
	 * @return true, if is css
	 * @throws Exception the exception thrown while determining if the entry is a CSS file or not.
	 */
	private boolean isCss(FileSystemEntry entry) throws Exception
	{
		boolean isCSS = false;
		if ((entry != null) && (entry instanceof FileSystemFile))
		{
			// CSS is detected by a ".css" suffix only, ignoring case; the MIME type is not
			// checked.
			String name = entry.getName().toLowerCase().trim();
			// Check if it is CSS file
			if (name.endsWith(".css"))
			{
				isCSS = true;
			}
		}
		return isCSS;
	}

	/**
	 * Loads the course from its course id.
	 *
	 * @param courseId the courseId of the course to load.
	 * @param courseLoader the course loader object to use.
	 * @return the the Course object associated to the course id string.
	 * @throws PersistenceException the persistence exception or not found exception while loading the {@link Course} for the courseId
	 */
	private static Course loadCourseByCourseId(String courseId, CourseDbLoader courseLoader) throws PersistenceException
	{
		Course course = null;
		try
		{
			// Only a missing course gives null; other persistence errors propagate to
			// repairCourse.
			course = courseLoader.loadByCourseId(courseId);
		}
		catch (KeyNotFoundException knfe)
		{//Nothing to do here -- no course exist.
		}

		return course;
	}

	/* (non-Javadoc)
	 * @see blackboard.cms.commandline.miniwebsite.parser.ParserCallback#setCurrentFileUpdated(boolean)
	 */
	@Override
	public void setCurrentFileUpdated(boolean currentFileUpdated)
	{
		_currentFileUpdated = currentFileUpdated;
	}

	/**
	 * Create the file report based on the tool output.
	 *
	 * @return the newly created file report's URL
	 */
	private String createFileReport() throws FileSystemException , IOException
	{
		// The timestamp makes the report name differ from run to run, and the file is placed under
		// the course's archive folder.
		String logName = REPORT_FILE_PREFIX + GeneralUtil.logFileTimeStamp() + ".html";
		String relPath = "archive/" + logName;
		CourseFileManager courseFileMgr = (CourseFileManager) FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
		File archiveFile = new File(courseFileMgr.getRootDirectory(_currentCourse), relPath);
		FileUtil.makeDirs(archiveFile);
		// Time spent repairing the current course, for the report.
		long elapsed = System.currentTimeMillis() - _startingTimeForCurrentCourse;
		// The elapsed time covers loading, parsing and link creation for this course up to report
		// writing.
		String interval = AdminTextUtil.getInterval(elapsed);
		BufferedWriter writer = null;
		try
		{
			writer = new BufferedWriter(new FileWriter(archiveFile));
			MiniWebSiteRepairReportGenerator.generateReport(writer, _currentCourse, _resourceLinksCreatedForCurrentCourse,
					_csFilesUpdatedForCurrentCourse, _referencedCsEntitiesNotFoundForCurrentCourse,
							_numberOfParsedFilesForCurrentCourse, interval);
		}
		finally
		{
			// The writer is closed even when report generation throws, and the exception still
			// propagates.
			IOUtil.silentClose(writer);
		}
		// The URL uses the same relative path under the course's web root as the file under its
		// root directory.
		return UrlUtil.calculateFullUrl(courseFileMgr.getWebRootDirectory(_currentCourse) + relPath);
	}
}
