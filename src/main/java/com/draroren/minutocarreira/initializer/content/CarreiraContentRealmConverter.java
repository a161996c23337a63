/*
 * Converts learning contents between their in-memory model classes and the single flat
 * CarreiraContentRealm row used for storage, in both directions. toRealm copies the shared fields
 * and then, through nested instanceof checks, the fields of each subtype. fromRealm reads the
 * stored type string and calls the matching model constructor with the fields that subtype takes.
 * The list methods apply these per element, and group-like contents recurse through them for their
 * child lists. Enum values are stored as ordinals and read back by index, and integer lists are
 * wrapped in IntRealm on the way in and unwrapped on the way out.
 */
package com.draroren.minutocarreira.initializer.content;

import br.com.draroren.contentpdf.ContentPDF;

import com.draroren.content.base.database.IntRealm;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentDownloadable;
import com.draroren.content.base.model.ContentGroup;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.values.CONTENT_STATUS;
import com.draroren.content.base.values.TARGET_TYPE;
import com.draroren.contentaudio.ContentAudio;
import com.draroren.contentevaluation.model.ContentEvaluation;
import com.draroren.contenthtml.model.ContentHTML;
import com.draroren.contentlink.model.ContentLink;
import com.draroren.contentnotification.model.ContentNotification;
import com.draroren.contentpoll.model.ContentPoll;
import com.draroren.contentppt.model.ContentPPT;
import com.draroren.contentquiz.model.ContentQuiz;
import com.draroren.contenttext.model.ContentText;
import com.draroren.contentvideo.ContentVideo;
import com.draroren.contextcontents.model.converter.ContentAttemptsRealmConverter;
import com.draroren.contextcontents.model.converter.ContentPointsRealmConverter;
import com.draroren.contextcontents.model.converter.UserPointsRealmConverter;
import com.draroren.epublib.ContentEpub;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

/** Converter for {@link CarreiraContentRealm}. */
public class CarreiraContentRealmConverter {

  /**
   * Builds a new storage row from a content model, copying the shared fields and then only the
   * fields that exist on the model's class. Fields of other subtypes keep the new row's defaults.
   * from must not be null, since its getters are called without a check.
   */
  public static CarreiraContentRealm toRealm(Content from) {
    CarreiraContentRealm to = new CarreiraContentRealm();

    to.setId(from.getId());
    to.setName(from.getName());
    to.setType(from.getType());
    to.setImage(from.getImage());
    to.setProgress(from.getProgress());
    to.setOrder(from.getOrder());
    // Every row built here is marked synced, so fromRealmList called with validateSynced false
    // skips it.
    to.setSynced(true);

    to.setContentPointsList(ContentPointsRealmConverter.toRealmListContentPoints(from.getContentPointsList()));
    to.setUserPointsList(UserPointsRealmConverter.toRealmListUserPoints(from.getUserPointsList()));

    to.setMandatory(from.isMandatory());
    to.setConsumablePortion(from.getConsumablePortion());
    to.setConsumablePortionType(from.getConsumablePortionType());
    to.setDescription(from.getDescription());
    to.setCheckpoint(from.getCheckpoint());
    to.setLastUpdate(from.getLastUpdate());
    to.setFinishDate(from.getFinishDate());
    to.setMetadata(from.getMetadata());

    // A null prerequisite list is not stored at all. fromRealm likewise turns a null stored list
    // back into null rather than into an empty list.
    if (from.getPrerequisitesList() != null) {
      RealmList<IntRealm> prerequisites = new RealmList<>();
      for (Integer prerequisite : from.getPrerequisitesList()) {
        // Each Integer is wrapped in its own IntRealm element, and fromRealm unwraps them with
        // getValue() in the same order.
        prerequisites.add(new IntRealm(prerequisite));
      }
      to.setPrerequisites(prerequisites);
    }

    // Only one of the three outer branches runs: group, then downloadable, then the rest. An
    // object that matched both ContentGroup and ContentDownloadable would therefore get only the
    // group fields.
    if (from instanceof ContentGroup) {
      // Child contents are converted recursively through toRealmList, so groups nested inside
      // groups become rows at every depth.
      to.setContentList(toRealmList(((ContentGroup) from).getContentList()));
      // The task check sits inside the group branch, so task fields are written only for objects
      // that are also ContentGroup instances.
      if (from instanceof ContentTask) {

        // Status is stored as its ordinal and read back with CONTENT_STATUS.values[index], so
        // reordering or inserting enum constants changes what stored rows mean. A null status here
        // throws NullPointerException.
        to.setStatus(((ContentTask) from).getStatus().ordinal());
        to.setExpirationDate(((ContentTask) from).getExpirationDate());
        to.setCreatedAt(((ContentTask) from).getCreatedAt());
        to.setAssignDate(((ContentTask) from).getAssignDate());

        if (((ContentTask) from).getSectionList() != null) {
          RealmList<IntRealm> sections = new RealmList<>();
          for (Integer section : ((ContentTask) from).getSectionList()) {
            sections.add(new IntRealm(section));
          }
          to.setSectionList(sections);
        }

        // Categories are wrapped the same way as sections and stored in the row's category list.
        if (((ContentTask) from).getCategoryList() != null) {
          RealmList<IntRealm> sections = new RealmList<>();
          for (Integer category : ((ContentTask) from).getCategoryList()) {
            sections.add(new IntRealm(category));
          }
          to.setCategoryList(sections);
        }

        to.setTaskId(((ContentTask) from).getTaskId());
      }
      // Like the task fields, the brand is copied only inside the group branch.
      // ContentTaskPeriodical is the subclass that supplies it.
      if (from instanceof ContentTaskPeriodical) {
        to.setBrand(((ContentTaskPeriodical) from).getBrand());
      }
    } else if (from instanceof ContentDownloadable) {
      to.setFilename(((ContentDownloadable) from).getFilename());
      if (from instanceof ContentPPT) {
        to.setSlideTime(((ContentPPT) from).getSlideTime());
      } else if (from instanceof ContentQuiz) {
        to.setContentAttemptsList(ContentAttemptsRealmConverter.toRealmListContentAttempts(((ContentQuiz) from).getContentAttemptsList()));
        to.setMaxAttempts(((ContentQuiz) from).getMaxAttempts());
        // The evaluation check is nested in the quiz arm, so its fields are written only for
        // evaluations that are also ContentQuiz instances.
        if (from instanceof ContentEvaluation) {
          to.setMinScore(((ContentEvaluation) from).getMinScore());
          to.setScoreMandatory(((ContentEvaluation) from).isScoreMandatory());
        }
      } else if (from instanceof ContentEpub) {
        to.setSpineIndex(((ContentEpub) from).getSpineIndex());
        to.setSpineProgress(((ContentEpub) from).getSpineProgress());
      }
    } else {
      // For text contents the description is set again from the ContentText getter, replacing the
      // value copied among the shared fields.
      if (from instanceof ContentText) {
        to.setDescription(((ContentText) from).getDescription());
      } else if ((from instanceof ContentLink)) {
        // The link target type is stored as an ordinal and decoded with TARGET_TYPE.values, the
        // same scheme as task status.
        to.setTargetType(((ContentLink) from).getTargetType().ordinal());
        to.setDestination(((ContentLink) from).getDestination());
      }
    }

    return to;
  }

  /**
   * Shortcut for the two-argument form with validateSynced true. That flag is passed on to the
   * user points and attempts converters.
   */
  public static <T extends Content> T fromRealm(CarreiraContentRealm from) {
    return fromRealm(from, true);
  }

  /**
   * Rebuilds a model object from a row, choosing the subclass only by the stored type string and
   * not by which fields are set. The caller chooses T, and because the cast is unchecked, a wrong
   * choice fails with ClassCastException where the result is used as T, not here. validateSynced
   * is only forwarded to the user points and attempts converters. Returns null for a null row.
   */
  public static <T extends Content> T fromRealm(CarreiraContentRealm from, boolean validateSynced) {

    if (from == null) {
      return null;
    }

    // Prerequisites are unwrapped once here because every case passes them on. A null stored list
    // stays null.
    List<Integer> prerequisites = null;

    if (from.getPrerequisites() != null) {
      prerequisites = new ArrayList<>();
      for (int i = 0; i < from.getPrerequisites().size(); i++) {
        prerequisites.add(from.getPrerequisites().get(i).getValue());
      }
    }

    // Matching is exact and case-sensitive, so a type of "text", or any type not listed below,
    // falls through to the final return null. A null type throws NullPointerException, since
    // switching on a String calls its hashCode.
    switch (from.getType()) {
      case "TEXT": {
        return (T) new ContentText(
                from.getId(),
                from.getType(),
                from.getName(),
                from.getImage(),
                from.getOrder(),
                from.getProgress(),
                ContentPointsRealmConverter.fromRealmListContentPoints(from.getContentPointsList()),
                UserPointsRealmConverter.fromRealmListUserPoints(from.getUserPointsList(), validateSynced),
                prerequisites,
                from.isMandatory(),
                from.getConsumablePortion(),
                from.getConsumablePortionType(),
                from.getDescription(),
                from.getCheckpoint(),
                from.getLastUpdate(),
                from.getFinishDate(),
                from.getMetadata()
        );
      }
      // Video, audio, HTML and epub add the filename to the shared fields. PDF and PPT add the
      // slide time as well.
      case "VIDEO": {
        return (T) new ContentVideo(
                from.getId(),
                from.getType(),
                from.getName(),
                from.getImage(),
                from.getOrder(),
                from.getProgress(),
                ContentPointsRealmConverter.fromRealmListContentPoints(from.getContentPointsList()),
                UserPointsRealmConverter.fromRealmListUserPoints(from.getUserPointsList(), validateSynced),
                prerequisites,
                from.getFilename(),
                from.isMandatory(),
                from.getConsumablePortion(),
                from.getConsumablePortionType(),
                from.getDescription(),
                from.getCheckpoint(),
                from.getLastUpdate(),
                from.getFinishDate(),
                from.getMetadata()
        );
      }
      case "PDF": {
        return (T) new ContentPDF(
                from.getId(),
                from.getType(),
                from.getName(),
                from.getImage(),
                from.getOrder(),
                from.getProgress(),
                ContentPointsRealmConverter.fromRealmListContentPoints(from.getContentPointsList()),
                UserPointsRealmConverter.fromRealmListUserPoints(from.getUserPointsList(), validateSynced),
                prerequisites,
                from.getFilename(),
                from.getSlideTime(),
                from.isMandatory(),
                from.getConsumablePortion(),
                from.getConsumablePortionType(),
                from.getDescription(),
                from.getCheckpoint(),
                from.getLastUpdate(),
                from.getFinishDate(),
                from.getMetadata()
        );
      }
      // Audio passes the constant true in the position after lastUpdate, so that constructor
      // argument never comes from the row.
      case "AUDIO": {
        return (T) new ContentAudio(
                from.getId(),
                from.getType(),
                from.getName(),
                from.getImage(),
                from.getOrder(),
                from.getProgress(),
                ContentPointsRealmConverter.fromRealmListContentPoints(from.getContentPointsList()),
                UserPointsRealmConverter.fromRealmListUserPoints(from.getUserPointsList(), validateSynced),
                prerequisites,
                from.getFilename(),
                from.isMandatory(),
                from.getConsumablePortion(),
                from.getConsumablePortionType(),
                from.getDescription(),
                from.getCheckpoint(),
                from.getLastUpdate(),
                true,
                from.getFinishDate(),
                from.getMetadata()
        );
      }
      case "PPT": {
        return (T) new ContentPPT(
                from.getId(),
                from.getType(),
                from.getName(),
                from.getImage(),
                from.getOrder(),
                from.getProgress(),
                ContentPointsRealmConverter.fromRealmListContentPoints(from.getContentPointsList()),
                UserPointsRealmConverter.fromRealmListUserPoints(from.getUserPointsList(), validateSynced),
                prerequisites,
                from.getFilename(),
                from.getSlideTime(),
                from.isMandatory(),
                from.getConsumablePortion(),
                from.getConsumablePortionType(),
                from.getDescription(),
                from.getCheckpoint(),
                from.getLastUpdate(),
                from.getFinishDate(),
                from.getMetadata()
        );
      }
      case "HTML": {
        return (T) new ContentHTML(
                from.getId(),
                from.getType(),
                from.getName(),
                from.getImage(),
                from.getOrder(),
                from.getProgress(),
                ContentPointsRealmConverter.fromRealmListContentPoints(from.getContentPointsList()),
                UserPointsRealmConverter.fromRealmListUserPoints(from.getUserPointsList(), validateSynced),
                prerequisites,
                from.getFilename(),
                from.isMandatory(),
                from.getConsumablePortion(),
                from.getConsumablePortionType(),
                from.getDescription(),
                from.getCheckpoint(),
                from.getLastUpdate(),
                from.getFinishDate(),
                from.getMetadata()
        );
      }
      // The spine index and progress that toRealm writes for ContentEpub are read back here.
      case "EPUB": {
        return (T) new ContentEpub(
                from.getId(),
                from.getType(),
                from.getName(),
                from.getImage(),
                from.getOrder(),
                from.getProgress(),
                ContentPointsRealmConverter.fromRealmListContentPoints(from.getContentPointsList()),
                UserPointsRealmConverter.fromRealmListUserPoints(from.getUserPointsList(), validateSynced),
                prerequisites,
                from.getFilename(),
                from.isMandatory(),
                from.getConsumablePortion(),
                from.getConsumablePortionType(),
                from.getDescription(),
                from.getSpineIndex(),
                from.getSpineProgress(),
                from.getCheckpoint(),
                from.getLastUpdate(),
                from.getFinishDate(),
                from.getMetadata()
        );
      }
      // Poll and evaluation rebuild the attempts list, with validateSynced forwarded, plus the
      // maximum attempt count. Evaluation also adds the minimum score and its mandatory flag.
      case "POLL": {
        return (T) new ContentPoll(
                from.getId(),
                from.getType(),
                from.getName(),
                from.getImage(),
                from.getOrder(),
                from.getProgress(),
                ContentPointsRealmConverter.fromRealmListContentPoints(from.getContentPointsList()),
                UserPointsRealmConverter.fromRealmListUserPoints(from.getUserPointsList(), validateSynced),
                prerequisites,
                from.getFilename(),
                ContentAttemptsRealmConverter.fromRealmListContentAttempts(from.getContentAttemptsList(), validateSynced),
                from.getMaxAttempts(),
                from.isMandatory(),
                from.getConsumablePortion(),
                from.getConsumablePortionType(),
                from.getDescription(),
                from.getCheckpoint(),
                from.getLastUpdate(),
                from.getFinishDate(),
                from.getMetadata()
        );
      }
      case "EVALUATION": {
        return (T) new ContentEvaluation(
                from.getId(),
                from.getType(),
                from.getName(),
                from.getImage(),
                from.getOrder(),
                from.getProgress(),
                ContentPointsRealmConverter.fromRealmListContentPoints(from.getContentPointsList()),
                UserPointsRealmConverter.fromRealmListUserPoints(from.getUserPointsList(), validateSynced),
                prerequisites,
                from.getFilename(),
                ContentAttemptsRealmConverter.fromRealmListContentAttempts(from.getContentAttemptsList(), validateSynced),
                from.getMaxAttempts(),
                from.getMinScore(),
                from.isScoreMandatory(),
                from.isMandatory(),
                from.getConsumablePortion(),
                from.getConsumablePortionType(),
                from.getDescription(),
                from.getCheckpoint(),
                from.getLastUpdate(),
                from.getFinishDate(),
                from.getMetadata()
        );
      }
      // TARGET_TYPE.values is indexed by the stored ordinal, so a value outside the array's range
      // throws ArrayIndexOutOfBoundsException. The same holds for CONTENT_STATUS in the task-like
      // cases.
      case "LINK": {
        return (T) new ContentLink(
                from.getId(),
                from.getType(),
                from.getName(),
                from.getImage(),
                from.getOrder(),
                from.getProgress(),
                ContentPointsRealmConverter.fromRealmListContentPoints(from.getContentPointsList()),
                UserPointsRealmConverter.fromRealmListUserPoints(from.getUserPointsList(), validateSynced),
                prerequisites,
                TARGET_TYPE.values[from.getTargetType()],
                from.getDestination(),
                from.isMandatory(),
                from.getConsumablePortion(),
                from.getConsumablePortionType(),
                from.getDescription(),
                from.getCheckpoint(),
                from.getLastUpdate(),
                from.getFinishDate(),
                from.getMetadata()
        );
      }
      // Notification, task and periodical share one body: they unwrap sections and categories,
      // convert children and decode status by ordinal. Periodical alone adds the brand.
      case "NOTIFICATION": {
        List<Integer> sections = null;
        if (from.getSectionList() != null) {
          sections = new ArrayList<>();
          for (int i = 0; i < from.getSectionList().size(); i++) {
            sections.add(from.getSectionList().get(i).getValue());
          }
        }

        List<Integer> categories = null;
        if (from.getCategoryList() != null) {
          categories = new ArrayList<>();
          for (int i = 0; i < from.getCategoryList().size(); i++) {
            categories.add(from.getCategoryList().get(i).getValue());
          }
        }

        // Children go through the one-argument fromRealmList, so they are always read with
        // validateSynced true and none is skipped, whatever flag this call got.
        return (T) new ContentNotification(
                from.getId(),
                from.getType(),
                from.getName(),
                from.getImage(),
                from.getOrder(),
                from.getProgress(),
                ContentPointsRealmConverter.fromRealmListContentPoints(from.getContentPointsList()),
                UserPointsRealmConverter.fromRealmListUserPoints(from.getUserPointsList(), validateSynced),
                prerequisites,
                fromRealmList(from.getContentList()),
                sections,
                CONTENT_STATUS.values[from.getStatus()],
                from.getExpirationDate(),
                from.getCreatedAt(),
                from.getAssignDate(),
                from.getTaskId(),
                from.isMandatory(),
                categories,
                from.getConsumablePortion(),
                from.getConsumablePortionType(),
                from.getDescription(),
                from.getCheckpoint(),
                from.getLastUpdate(),
                from.getFinishDate(),
                from.getMetadata()
        );
      }
      // Same unwrapping as the notification case; only the constructed class differs.
      case "TASK": {
        List<Integer> sections = null;
        if (from.getSectionList() != null) {
          sections = new ArrayList<>();
          for (int i = 0; i < from.getSectionList().size(); i++) {
            sections.add(from.getSectionList().get(i).getValue());
          }
        }

        List<Integer> categories = null;
        if (from.getCategoryList() != null) {
          categories = new ArrayList<>();
          for (int i = 0; i < from.getCategoryList().size(); i++) {
            categories.add(from.getCategoryList().get(i).getValue());
          }
        }

        return (T) new ContentTask(
                from.getId(),
                from.getType(),
                from.getName(),
                from.getImage(),
                from.getOrder(),
                from.getProgress(),
                ContentPointsRealmConverter.fromRealmListContentPoints(from.getContentPointsList()),
                UserPointsRealmConverter.fromRealmListUserPoints(from.getUserPointsList(), validateSynced),
                prerequisites,
                fromRealmList(from.getContentList()),
                sections,
                CONTENT_STATUS.values[from.getStatus()],
                from.getExpirationDate(),
                from.getCreatedAt(),
                from.getAssignDate(),
                from.getTaskId(),
                from.isMandatory(),
                categories,
                from.getConsumablePortion(),
                from.getConsumablePortionType(),
                from.getDescription(),
                from.getCheckpoint(),
                from.getLastUpdate(),
                from.getFinishDate(),
                from.getMetadata()
        );
      }
      // Same as the task case, with the stored brand passed between lastUpdate and finishDate.
      case "PERIODICAL": {
        List<Integer> sections = null;
        if (from.getSectionList() != null) {
          sections = new ArrayList<>();
          for (int i = 0; i < from.getSectionList().size(); i++) {
            sections.add(from.getSectionList().get(i).getValue());
          }
        }

        List<Integer> categories = null;
        if (from.getCategoryList() != null) {
          categories = new ArrayList<>();
          for (int i = 0; i < from.getCategoryList().size(); i++) {
            categories.add(from.getCategoryList().get(i).getValue());
          }
        }

        return (T) new ContentTaskPeriodical(
                from.getId(),
                from.getType(),
                from.getName(),
                from.getImage(),
                from.getOrder(),
                from.getProgress(),
                ContentPointsRealmConverter.fromRealmListContentPoints(from.getContentPointsList()),
                UserPointsRealmConverter.fromRealmListUserPoints(from.getUserPointsList(), validateSynced),
                prerequisites,
                fromRealmList(from.getContentList()),
                sections,
                CONTENT_STATUS.values[from.getStatus()],
                from.getExpirationDate(),
                from.getCreatedAt(),
                from.getAssignDate(),
                from.getTaskId(),
                from.isMandatory(),
                categories,
                from.getConsumablePortion(),
                from.getConsumablePortionType(),
                from.getDescription(),
                from.getCheckpoint(),
                from.getLastUpdate(),
                from.getBrand(),
                from.getFinishDate(),
                from.getMetadata()
        );
      }
      // COURSE and GROUP both produce a plain ContentGroup. The stored type string is passed
      // through, so a course still reports "COURSE" as its type.
      case "COURSE":
      case "GROUP": {
        return (T) new ContentGroup(
                from.getId(),
                from.getType(),
                from.getName(),
                from.getImage(),
                from.getOrder(),
                from.getProgress(),
                ContentPointsRealmConverter.fromRealmListContentPoints(from.getContentPointsList()),
                UserPointsRealmConverter.fromRealmListUserPoints(from.getUserPointsList(), validateSynced),
                prerequisites,
                fromRealmList(from.getContentList()),
                from.isMandatory(),
                from.getConsumablePortion(),
                from.getConsumablePortionType(),
                from.getDescription(),
                from.getCheckpoint(),
                from.getLastUpdate(),
                from.getFinishDate(),
                from.getMetadata()
        );
      }
      // UNKNOWN is a named case that yields a base Content with only the shared fields, unlike
      // unlisted types, which return null.
      case "UNKNOWN": {
        return (T) new Content(
                from.getId(),
                from.getType(),
                from.getName(),
                from.getImage(),
                from.getOrder(),
                from.getProgress(),
                ContentPointsRealmConverter.fromRealmListContentPoints(from.getContentPointsList()),
                UserPointsRealmConverter.fromRealmListUserPoints(from.getUserPointsList(), validateSynced),
                prerequisites,
                from.isMandatory(),
                from.getConsumablePortion(),
                from.getConsumablePortionType(),
                from.getDescription(),
                from.getCheckpoint(),
                from.getLastUpdate(),
                from.getFinishDate(),
                from.getMetadata()
        );
      }
    }
    // Reached for any type with no case above. fromRealmList adds this null to its result as an
    // element.
    return null;
  }

  /**
   * Converts each content with toRealm in list order. A null input gives an empty RealmList rather
   * than null.
   */
  public static RealmList<CarreiraContentRealm> toRealmList(List<Content> from) {
    RealmList<CarreiraContentRealm> to = new RealmList<>();

    if (from != null) {
      for (Content content : from) {
        to.add(toRealm(content));
      }
    }

    return to;
  }

  /**
   * Shortcut with validateSynced true, which keeps every row.
   */
  public static <T extends Content> List<T> fromRealmList(List<CarreiraContentRealm> from) {
    return fromRealmList(from, true);
  }

  /**
   * Converts rows in order into a new ArrayList, and a null input gives an empty list.
   */
  public static <T extends Content> List<T> fromRealmList(List<CarreiraContentRealm> from, boolean validateSynced) {
    List<T> to = new ArrayList<T>();

    if (from != null) {
      for (CarreiraContentRealm contentRealm : from) {
        // With validateSynced false, only unsynced rows are returned: for rows [A synced, B
        // unsynced] the result is [B], while with true it is [A, B]. Rows built by toRealm are
        // synced, so this mode skips them.
        if (!validateSynced && contentRealm.isSynced()) {
          continue;
        }
        to.add(fromRealm(contentRealm, validateSynced));
      }
    }

    return to;
  }
}
