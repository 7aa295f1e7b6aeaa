/*
 * Tests WorkflowDefinitionManager against the test host: saving, finding, copying, reordering and
 * removing definitions; sharing with everyone or with institution roles; deciding who may share;
 * searching by title, description and owner; and turning a definition into a workflow whose tasks
 * go to course members. Before each test two fresh users are made and the owner is made the
 * session user; after each test the session is left. Because the database holds definitions from
 * other tests, results are cut down to this test's own ids before being compared. Results are
 * compared as sorted sets of titles or ids, so order and repeats from the manager do not affect
 * the checks.
 */
package blackboard.cms.workflowengine.service;

import static blackboard.cms.workflowengine.WorkflowTask.ApprovalKind.ALL_APPROVE;
import static blackboard.cms.workflowengine.WorkflowTask.ApprovalKind.ANY_APPROVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import blackboard.base.FormattedText;
import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.cms.portfolio.PortfolioTestData;
import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowAssignment;
import blackboard.cms.workflowengine.WorkflowDefinition;
import blackboard.cms.workflowengine.WorkflowDefinitionFilter;
import blackboard.cms.workflowengine.WorkflowFile;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowStageFull;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.cms.workflowengine.WorkflowTaskFull;
import blackboard.cms.workflowengine.service.WorkflowDefinitionManager.SearchType;
import blackboard.cms.workflowengine.service.WorkflowDefinitionManager.TaskCustomizations;
import blackboard.data.course.Course;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WorkflowDefinitionManagerTest
{
  /**
   * Remade before every test, so each test's definitions have an owner with nothing else.
   */
  private User owner;
  /**
   * A second user who gets task assignments and copies and serves as someone the owner does not
   * share with.
   */
  private User ann;
  /**
   * One manager instance shared by all tests; it keeps no per-test state that the tests rely on.
   */
  private final WorkflowDefinitionManager defs = WorkflowDefinitionManagerFactory.getInstance();

  @Before
  public void enter() throws Exception
  {
    owner = TestHostData.user("wfdef", "NONE");
    ann = TestHostData.user("wfdef", "NONE");
    // The owner stays the session user unless a helper switches, as accessible() does and then
    // undoes.
    TestHostData.enter(owner, null);
  }

  @After
  public void leave()
  {
    TestHostData.leave();
  }

  @Test
  public void savesFindsChangesCopiesAndRemovesDefinitions() throws Exception
  {
    WorkflowDefinition def = WorkflowTestData.definition(owner, "Course review");
    def.setDescription(new FormattedText("Reviews <b>courses</b>", FormattedText.Type.HTML));
    def.setSuccessTaskLabel("Approved");
    defs.save(def);
    WorkflowTestData.task(WorkflowTestData.stage(def, "Draft", 0), "Write", ALL_APPROVE, false, ann);
    // The "Review" task is given to two users with ANY_APPROVE so the copy check can show both the
    // kind and the two assignments carried over.
    WorkflowTestData.task(WorkflowTestData.stage(def, "Review", 1), "Read", ANY_APPROVE, false, ann, owner);

    WorkflowDefinition found = defs.find(def.getId());
    // The expected string shows two stages, the HTML description kept as given, a definition
    // rather than a running workflow, and no files yet.
    assertEquals("Course review|Reviews <b>courses</b>|Approved|2|true|0", found.getTitle() + "|"
        + found.getDescription().getText() + "|" + found.getSuccessTaskLabel() + "|" + found.getStageCount() + "|"
        + found.isDefinition() + "|" + found.getFiles().size());
    found.setTitle("Course review 2024");
    WorkflowFile guide = new WorkflowFile();
    // The file is attached by its storage location, not by an id.
    guide.setFileEntryId(ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().createFile(
        BridelinUserDir.createUserDirectory(owner), "guide.txt", new ByteArrayInputStream("G".getBytes("UTF-8")),
        DuplicateFileHandling.ThrowError).getLocation());
    found.setFiles(Arrays.asList(guide));
    defs.save(found);
    assertEquals("Course review 2024", defs.find(def.getId()).getTitle());
    List<WorkflowStageFull> stages = defs.getStagesFull(def.getId());
    // The first stage is expected to fail to "None" and the second back to "Draft", the stage
    // before it.
    assertEquals("Draft:None,Review:Draft", stages.get(0).getTitle() + ":" + stages.get(0).getFailureStageName() + ","
        + stages.get(1).getTitle() + ":" + stages.get(1).getFailureStageName());

    // The copy goes to ann, and its expected string shows a " (1)" suffix, ann as owner,
    // NO_SHARING and both stages.
    WorkflowDefinition copy = defs.copy(def.getId(), ann.getId());
    assertEquals("Course review 2024 (1)|" + ann.getId() + "|NO_SHARING|2", copy.getTitle() + "|" + copy.getOwnerId() + "|"
        + copy.getSharingKind() + "|" + defs.find(copy.getId()).getStageCount());
    WorkflowTaskFull copiedRead = defs.getStagesFull(copy.getId()).get(1).getTasks().get(0);
    assertEquals("Read|ANY_APPROVE|2", copiedRead.getTitle() + "|" + copiedRead.getApprovalKind() + "|"
        + copiedRead.getAssignments().size());
    // A second copy of the same source is expected to get " (2)".
    assertEquals("Course review 2024 (2)", defs.copy(def.getId(), ann.getId()).getTitle());
    assertEquals("guide.txt", defs.find(copy.getId()).getFiles().get(0).getFileEntryPath());
    // The original keeps its single file after being copied.
    assertEquals(1, defs.find(def.getId()).getFiles().size());

    // Stage numbers here start at 1; moving stage 2 to position 1 swaps the two stages, as the
    // next checks show.
    defs.reorderStage(def.getId(), defs.getByStageNumber(def.getId(), 2).getId(), 1);
    assertEquals("Review", defs.getByStageNumber(def.getId(), 1).getTitle());
    assertEquals("Draft", defs.getByStageNumber(def.getId(), 2).getTitle());

    defs.remove(def.getId());
    assertNull(defs.find(def.getId()));
    // findAll is checked both ways: the removed definition is gone and its copy remains.
    assertEquals(false, ids(defs.findAll()).contains(def.getId()));
    assertEquals(true, ids(defs.findAll()).contains(copy.getId()));
  }

  @Test
  public void sharesDefinitionsWithEveryoneOrWithInstitutionRoles() throws Exception
  {
    User reader = TestHostData.user("wfdef", "NONE");
    User stranger = TestHostData.user("wfdef", "NONE");
    // Only the reader is put in this role, so the stranger serves as a user outside it.
    PortalRole role = PortfolioTestData.role("wfdef", reader);
    WorkflowDefinition own = WorkflowTestData.definition(owner, "Own");
    WorkflowDefinition toAll = WorkflowTestData.definition(owner, "To all");
    defs.setSharing(toAll.getId(), WorkflowDefinition.SharingKind.SHARE_WITH_ALL, null);
    WorkflowDefinition toRole = WorkflowTestData.definition(owner, "To the role");
    defs.setSharing(toRole.getId(), WorkflowDefinition.SharingKind.SHARE_WITH_ROLES, Arrays.asList(role));
    assertEquals(role.getId(), defs.getSharedRoles(toRole.getId()).get(0).getId());

    // Each string lists, in order, whether own, toAll and toRole are accessible to that user.
    assertEquals("true,true,true", accessible(owner, own, toAll, toRole));
    assertEquals("false,true,true", accessible(reader, own, toAll, toRole));
    assertEquals("false,true,false", accessible(stranger, own, toAll, toRole));
    // Limits the listings to this test's three definitions so ones from other tests do not change
    // the expected titles.
    List<Id> mine = Arrays.asList(own.getId(), toAll.getId(), toRole.getId());
    assertEquals("[To all, To the role]", titles(defs.findAllAccessible(reader.getId()), mine));
    assertEquals("[To all, To the role]", titles(defs.search(SearchType.SHARED, reader.getId(), null), mine));
    assertEquals("[]", titles(defs.search(SearchType.OWNED, reader.getId(), null), mine));
    assertEquals("[Own, To all, To the role]", titles(defs.search(SearchType.ALL, owner.getId(), null), mine));
    // SHARED is expected to be empty for the owner, so a user's own definitions are not listed as
    // shared with them.
    assertEquals("[]", titles(defs.search(SearchType.SHARED, owner.getId(), null), mine));

    // Going back to NO_SHARING is expected to drop the stored roles and take the role-shared
    // definition away from the reader.
    defs.setSharing(toRole.getId(), WorkflowDefinition.SharingKind.NO_SHARING, null);
    assertEquals(0, defs.getSharedRoles(toRole.getId()).size());
    assertEquals("false,true,false", accessible(reader, own, toAll, toRole));
  }

  @Test
  public void onlyTheUsersOfTheRolesAllowedToShareMayShareDefinitions() throws Exception
  {
    User sharer = TestHostData.user("wfdef", "NONE");
    // Only the role holding the sharer is passed in the list of roles that may share; ann is
    // outside it and is expected to be refused.
    defs.setSharingRoles(false, Arrays.asList(PortfolioTestData.role("wfdef", sharer).getId()), new ArrayList<Id>());
    assertEquals("true,false", defs.userCanShareWorkflowDefinitions(sharer.getId()) + ","
        + defs.userCanShareWorkflowDefinitions(ann.getId()));
  }

  @Test
  public void searchesTheDefinitionsByTitleDescriptionAndOwner() throws Exception
  {
    // A unique word makes the titles match only this test's definitions.
    String word = TestHostData.unique("Wf");
    WorkflowDefinition a = WorkflowTestData.definition(owner, word + " Alpha");
    a.setDescription(new FormattedText("For the LIBRARY", FormattedText.Type.PLAIN_TEXT));
    defs.save(a);
    WorkflowTestData.definition(owner, word + " Beta");
    WorkflowTestData.definition(owner, "the " + word);
    // Every search is limited to the three definitions owned here.
    List<Id> all = ids(defs.search(SearchType.OWNED, owner.getId(), null));
    String alpha = word + " Alpha";
    String beta = word + " Beta";
    String the = "the " + word;

    // Searching with the upper-cased word still finds all three, so Contains is expected to ignore
    // case.
    assertEquals(Arrays.asList(alpha, beta, the).toString(),
                 search(TITLE, SearchOperator.Contains, word.toUpperCase(), all));
    // "the <word>" does not start with the word, so StartsWith leaves it out.
    assertEquals(Arrays.asList(alpha, beta).toString(),
                 search(TITLE, SearchOperator.StartsWith, word, all));
    // Equals is expected to ignore case: the lower-cased "Beta" title still matches.
    assertEquals(Arrays.asList(beta).toString(),
                 search(TITLE, SearchOperator.Equals, beta.toLowerCase(), all));
    assertEquals(Arrays.asList(alpha, the).toString(),
                 search(TITLE, SearchOperator.NotEquals, beta, all));
    // NotContains with lower-case "alpha" drops the Alpha title, so it too is expected to ignore
    // case.
    assertEquals(Arrays.asList(beta, the).toString(),
                 search(TITLE, SearchOperator.NotContains, "alpha", all));
    assertEquals(Arrays.asList(alpha).toString(),
                 search(DESCRIPTION, SearchOperator.Contains, "library", all));
    assertEquals(Arrays.asList(beta, the).toString(),
                 search(DESCRIPTION, SearchOperator.NotContains, "library", all));
    assertEquals(Arrays.asList(alpha, beta, the).toString(),
                 search(OWNER, SearchOperator.Equals, owner.getUserName(), all));
    // All three belong to the owner, so an owner-name search with ann's name is expected to find
    // none.
    assertEquals("[]", search(OWNER, SearchOperator.StartsWith, ann.getUserName(), all));
  }

  @Test
  public void givesTheTasksOfAWorkflowToTheMembersOfTheChosenCoursesAndRoles() throws Exception
  {
    Course course = TestHostData.course("wfdef");
    User student1 = TestHostData.user("wfdef", "NONE");
    User student2 = TestHostData.user("wfdef", "NONE");
    User instructor = TestHostData.user("wfdef", "NONE");
    TestHostData.enrol(course, student1, "STUDENT");
    TestHostData.enrol(course, student2, "STUDENT");
    TestHostData.enrol(course, instructor, "INSTRUCTOR");
    // Ann is a student of the course and is also named directly on the Students task below; the
    // expected set lists her once.
    TestHostData.enrol(course, ann, "STUDENT");
    WorkflowDefinition def = WorkflowTestData.definition(owner, "By course");
    WorkflowStage stage = WorkflowTestData.stage(def, "Review", 0);
    WorkflowTaskFull students = new WorkflowTaskFull();
    students.setTitle("Students");
    students.setWorkFlowStageId(stage.getId());
    students.setApprovalKind(ALL_APPROVE);
    // This task gets ann by id plus the STUDENT members of the course.
    WorkflowTaskManagerFactory.getInstance().saveTask(students, Arrays.asList(ann.getId()), Arrays.asList(course.getId()),
                                                      Arrays.asList("STUDENT"), null);
    WorkflowTaskFull everyone = new WorkflowTaskFull();
    everyone.setTitle("Everyone");
    everyone.setWorkFlowStageId(stage.getId());
    everyone.setApprovalKind(ANY_APPROVE);
    // With no users and no roles, only the course is given, and the expected assignees are every
    // member of it, instructor included.
    WorkflowTaskManagerFactory.getInstance().saveTask(everyone, null, Arrays.asList(course.getId()), null, null);

    WorkflowTaskFull saved = WorkflowTaskManagerFactory.getInstance().getFullTaskByTaskId(students.getId());
    // Only ann is stored as a direct assignment; the course and role are kept apart, with the role
    // expected back as "Student".
    assertEquals("1|" + course.getBatchUid() + "|Student", saved.getAssignments().size() + "|"
        + saved.getCourses().get(0).getCourseBatchUid() + "|" + saved.getCourseRoles().get(0).getCourseRoleName());
    HashMap<Id, TaskCustomizations> custom = new HashMap<Id, TaskCustomizations>();
    Calendar due = new GregorianCalendar(2031, Calendar.MAY, 1);
    // Only the Everyone task gets a due date, so Students is expected to have none.
    custom.put(everyone.getId(), new TaskCustomizations(due, null, null));
    Workflow wf = defs.instantiateWorkflow(defs.find(def.getId()), owner.getId(), "", Workflow.NotificationKind.NONE, custom,
                                           false, null);

    assertEquals(users(ann, student1, student2), assignees(WorkflowTestData.task(wf, "Students")));
    assertEquals(users(ann, student1, student2, instructor), assignees(WorkflowTestData.task(wf, "Everyone")));
    assertEquals(due.getTimeInMillis(), WorkflowTestData.task(wf, "Everyone").getDueDate().getTimeInMillis());
    assertNull(WorkflowTestData.task(wf, "Students").getDueDate());
    // The workflow was made with NONE, yet an assignee is expected to get ACTIVITY as the
    // requested kind.
    assertEquals(Workflow.NotificationKind.ACTIVITY,
                 WorkflowManagerFactory.getInstance().getRequestedNotificationKind(wf.getId(), student1.getId()));
  }

  /**
   * Returns the users' ids as a sorted set so it compares equal to assignees() however the
   * assignments are ordered or repeated.
   */
  private static TreeSet<Id> users(User... users)
  {
    TreeSet<Id> ids = new TreeSet<Id>();
    for (User user : users)
    {
      ids.add(user.getId());
    }
    return ids;
  }

  /**
   * Reads the assignments stored for the task and keeps only the user ids, sorted and without
   * repeats.
   */
  private static TreeSet<Id> assignees(WorkflowTask task)
  {
    TreeSet<Id> ids = new TreeSet<Id>();
    for (WorkflowAssignment a : WorkflowTaskManagerFactory.getInstance().getAssignments(task.getId()))
    {
      ids.add(a.getUserId());
    }
    return ids;
  }

  private static final WorkflowDefinitionFilter.SearchKey TITLE = WorkflowDefinitionFilter.SearchKey.WorkflowDefinitionName;
  private static final WorkflowDefinitionFilter.SearchKey DESCRIPTION = WorkflowDefinitionFilter.SearchKey.Description;
  private static final WorkflowDefinitionFilter.SearchKey OWNER = WorkflowDefinitionFilter.SearchKey.OwnerName;

  /**
   * Always searches the owner's OWNED definitions with one filter, then keeps the titles of those
   * in among.
   */
  private String search(WorkflowDefinitionFilter.SearchKey key, SearchOperator op, String text, List<Id> among)
  {
    return titles(defs.search(SearchType.OWNED, owner.getId(),
                              new WorkflowDefinitionFilter(key, op, text)), among);
  }

  /**
   * Switches the session to the given user for the checks and back to the owner afterwards,
   * because later calls in the test expect the owner. Returns the booleans joined by commas in
   * argument order, such as "false,true,false".
   */
  private String accessible(User user, WorkflowDefinition... definitions)
  {
    TestHostData.leave();
    TestHostData.enter(user, null);
    StringBuilder sb = new StringBuilder();
    for (WorkflowDefinition def : definitions)
    {
      sb.append(sb.length() > 0 ? "," : "").append(defs.isAccessible(def.getId(), user.getId()));
    }
    TestHostData.leave();
    TestHostData.enter(owner, null);
    return sb.toString();
  }

  /**
   * Drops definitions whose ids are not in among and returns the rest as sorted titles, such as
   * "[To all, To the role]"; two definitions with the same title would show once.
   */
  private static String titles(List<WorkflowDefinition> found, List<Id> among)
  {
    TreeSet<String> titles = new TreeSet<String>();
    for (WorkflowDefinition def : found)
    {
      if (among.contains(def.getId()))
      {
        titles.add(def.getTitle());
      }
    }
    return titles.toString();
  }

  /**
   * Keeps the ids in list order for contains checks and for use as the among list.
   */
  private static List<Id> ids(List<WorkflowDefinition> list)
  {
    List<Id> ids = new ArrayList<Id>();
    for (WorkflowDefinition def : list)
    {
      ids.add(def.getId());
    }
    return ids;
  }
}
