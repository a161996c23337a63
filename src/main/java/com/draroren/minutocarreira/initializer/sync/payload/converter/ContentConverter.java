/*
 * Turns a UserContentResponsePayload received from the sync into the content model class picked by
 * its type string, and turns a content's user points into a GamificationPayload to send. For
 * container types, the child payloads are handed to UserContentResponsePayload.toObjectList
 * together with the same OrderWrap, so one counter is shared across the whole conversion of a
 * tree. Leaf types take their position from that counter, while container types keep the order
 * given in the payload. The counter only moves forward, so reusing one OrderWrap across calls
 * continues the numbering from where the previous call left it.
 */
package com.draroren.minutocarreira.initializer.sync.payload.converter;

import br.com.draroren.contentpdf.ContentPDF;

import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentGroup;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.model.FileModel;
import com.draroren.content.base.model.UserPoints;
import com.draroren.content.base.utils.DateUtils;
import com.draroren.content.base.values.CONTENT_STATUS;
import com.draroren.content.base.values.TARGET_TYPE;
import com.draroren.contentaudio.ContentAudio;
import com.draroren.contentevaluation.model.ContentEvaluation;
import com.draroren.contenthtml.model.ContentHTML;
import com.draroren.contentlink.model.ContentLink;
import com.draroren.contentpoll.model.ContentPoll;
import com.draroren.contentppt.model.ContentPPT;
import com.draroren.contentquiz.model.ContentAttempts;
import com.draroren.contenttext.model.ContentText;
import com.draroren.contentvideo.ContentVideo;
import com.draroren.epublib.ContentEpub;
import com.draroren.minutocarreira.initializer.content.ContentTaskPeriodical;
import com.draroren.minutocarreira.initializer.sync.payload.receive.EvaluationAttemptResponsePayload;
import com.draroren.minutocarreira.initializer.sync.payload.receive.UserContentResponsePayload;
import com.draroren.minutocarreira.initializer.sync.payload.send.GamificationPayload;
import com.draroren.minutocarreira.initializer.sync.payload.send.UserGamificationPayload;

import java.util.ArrayList;
import java.util.List;

import static com.draroren.content.base.utils.DateUtils.getLongFromDateString;

/**
 * Holds only static methods and keeps no state of its own; the only thing carried from one call to
 * the next is the OrderWrap the caller supplies.
 */
public class ContentConverter {

    /**
     * Returns null for a null payload or an unrecognised type string, and otherwise a new model
     * object whose concrete class is chosen by getType(). T is inferred from the caller's target
     * and the casts below are unchecked, so asking for a class that does not match the payload
     * type only fails with ClassCastException where the caller stores the result. The payload's
     * type must be non-null, because both the equals calls and the switch throw
     * NullPointerException on a null type.
     */
    public static <T extends Content> T fromPayload(UserContentResponsePayload contentResponsePayload, OrderWrap order) {

        // Returning here leaves the shared counter untouched, so a null entry takes up no
        // position.
        if (contentResponsePayload == null) {
            return null;
        }

        // Only TASK, GROUP and COURSE count as containers here. NOTIFICATION and PERIODICAL are
        // not in this test, so a mandatory one advances the counter.
        boolean containssChildrenContentPayload = (contentResponsePayload.getType().equals("TASK") ||
                contentResponsePayload.getType().equals("GROUP") ||
                contentResponsePayload.getType().equals("COURSE"));

        // The increment happens before the switch, so a mandatory leaf gets the new value, while
        // an optional leaf reuses the current value without moving it. Example: with the counter
        // at 2, a mandatory PDF raises it to 3 and gets 3, a following optional VIDEO also gets 3,
        // and a mandatory TEXT after that gets 4. A mandatory payload with an unrecognised type
        // still raises the counter here, even though the default branch then returns null.
        if (!containssChildrenContentPayload && contentResponsePayload.isMandatory()) {
            order.value += 1;
        }

        // Type strings are matched exactly and case-sensitively, so any spelling not listed below
        // falls through to the default branch.
        switch (contentResponsePayload.getType()) {
            case "TASK":
            case "NOTIFICATION":
                // TASK and NOTIFICATION both become a ContentTask that keeps the payload's own
                // order rather than the counter. Arguments are evaluated left to right, so the
                // children are converted, and may advance the shared counter, before the
                // constructor runs. Status is found by using getStatus() as an index into
                // CONTENT_STATUS.values, so a value outside that array throws
                // ArrayIndexOutOfBoundsException. The date strings go through
                // DateUtils.getDateFromString, while last update becomes a long through
                // getLongFromDateString.
                return (T) new ContentTask(
                        contentResponsePayload.getId(),
                        contentResponsePayload.getType(),
                        contentResponsePayload.getName(),
                        contentResponsePayload.getImage(),
                        contentResponsePayload.getOrder(),
                        contentResponsePayload.getProgress(),
                        contentResponsePayload.getContentPoints(),
                        contentResponsePayload.getUserPoints(),
                        contentResponsePayload.getPrerequisitesList(),
                        UserContentResponsePayload.toObjectList(contentResponsePayload.getContentResponsePayloads(), order),
                        contentResponsePayload.getSectionList(),
                        CONTENT_STATUS.values[contentResponsePayload.getStatus()],
                        DateUtils.getDateFromString(contentResponsePayload.getExpiration()),
                        DateUtils.getDateFromString(contentResponsePayload.getCreatedAt()),
                        DateUtils.getDateFromString(contentResponsePayload.getAssignDate()),
                        contentResponsePayload.getIdTaskReference(),
                        contentResponsePayload.isMandatory(),
                        contentResponsePayload.getCategoryList(),
                        contentResponsePayload.getConsumablePortion(),
                        contentResponsePayload.getConsumablePortionType(),
                        contentResponsePayload.getDescription(),
                        contentResponsePayload.getCheckpoint(),
                        getLongFromDateString(contentResponsePayload.getLastUpdate()),
                        DateUtils.getDateFromString(contentResponsePayload.getFinishDate()),
                        contentResponsePayload.getMetadataString()
                );
            case "COURSE":
            case "GROUP":
                // COURSE and GROUP become a ContentGroup with the payload's own order and
                // converted children. Unlike a ContentTask, it receives no section list, status,
                // expiration, creation or assignment dates, task reference or categories.
                return (T) new ContentGroup(
                        contentResponsePayload.getId(),
                        contentResponsePayload.getType(),
                        contentResponsePayload.getName(),
                        contentResponsePayload.getImage(),
                        contentResponsePayload.getOrder(),
                        contentResponsePayload.getProgress(),
                        contentResponsePayload.getContentPoints(),
                        contentResponsePayload.getUserPoints(),
                        contentResponsePayload.getPrerequisitesList(),
                        UserContentResponsePayload.toObjectList(contentResponsePayload.getContentResponsePayloads(), order),
                        contentResponsePayload.isMandatory(),
                        contentResponsePayload.getConsumablePortion(),
                        contentResponsePayload.getConsumablePortionType(),
                        contentResponsePayload.getDescription(),
                        contentResponsePayload.getCheckpoint(),
                        getLongFromDateString(contentResponsePayload.getLastUpdate()),
                        DateUtils.getDateFromString(contentResponsePayload.getFinishDate()),
                        contentResponsePayload.getMetadataString()
                );
            case "VIDEO":
                // VIDEO is the first leaf case: its order argument is the shared counter rather
                // than getOrder(). Its file name keeps the extension through
                // getFileNameWithExtensionFromUrl, whereas PDF, PPT, HTML, EPUB, POLL and
                // EVALUATION use getFileNameFromUrl.
                return (T) new ContentVideo(
                        contentResponsePayload.getId(),
                        contentResponsePayload.getType(),
                        contentResponsePayload.getName(),
                        contentResponsePayload.getImage(),
                        order.value,
                        contentResponsePayload.getProgress(),
                        contentResponsePayload.getContentPoints(),
                        contentResponsePayload.getUserPoints(),
                        contentResponsePayload.getPrerequisitesList(),
                        FileModel.getFileNameWithExtensionFromUrl(contentResponsePayload.getFile()),
                        contentResponsePayload.isMandatory(),
                        contentResponsePayload.getConsumablePortion(),
                        contentResponsePayload.getConsumablePortionType(),
                        contentResponsePayload.getDescription(),
                        contentResponsePayload.getCheckpoint(),
                        getLongFromDateString(contentResponsePayload.getLastUpdate()),
                        DateUtils.getDateFromString(contentResponsePayload.getFinishDate()),
                        contentResponsePayload.getMetadataString()
                );
            case "LINK":
                // Without a target payload, the link is built with TARGET_TYPE.UNKNOWN and a null
                // destination. When a target is present, its type string is mapped through
                // TARGET_TYPE.getEnum and its destination is copied as given.
                TARGET_TYPE target_type = TARGET_TYPE.UNKNOWN;
                String target = null;
                if (contentResponsePayload.getTargetPayload() != null) {
                    target_type = TARGET_TYPE.getEnum(contentResponsePayload.getTargetPayload().getType());
                    target = contentResponsePayload.getTargetPayload().getDestination();
                }
                return (T) new ContentLink(
                        contentResponsePayload.getId(),
                        contentResponsePayload.getType(),
                        contentResponsePayload.getName(),
                        contentResponsePayload.getImage(),
                        order.value,
                        contentResponsePayload.getProgress(),
                        contentResponsePayload.getContentPoints(),
                        contentResponsePayload.getUserPoints(),
                        contentResponsePayload.getPrerequisitesList(),
                        target_type,
                        target,
                        contentResponsePayload.isMandatory(),
                        contentResponsePayload.getConsumablePortion(),
                        contentResponsePayload.getConsumablePortionType(),
                        contentResponsePayload.getDescription(),
                        contentResponsePayload.getCheckpoint(),
                        getLongFromDateString(contentResponsePayload.getLastUpdate()),
                        DateUtils.getDateFromString(contentResponsePayload.getFinishDate()),
                        contentResponsePayload.getMetadataString()
                );
            case "POLL":
                // The attempt list stays null when the payload carries no attempts and is empty
                // when the payload carries an empty list, so ContentPoll receives the two cases
                // differently. Each attempt keeps its parsed date and score, in payload order.
                ArrayList<ContentAttempts> contentAttemptsList = null;
                if (contentResponsePayload.getEvaluationAttemptResponsePayloads() != null) {
                    contentAttemptsList = new ArrayList<>();
                    for (EvaluationAttemptResponsePayload attemptResponsePayload : contentResponsePayload.getEvaluationAttemptResponsePayloads()) {
                        // Attempt dates are parsed with the same DateUtils.getDateFromString used
                        // for the content's own dates.
                        contentAttemptsList.add(new ContentAttempts(DateUtils.getDateFromString(attemptResponsePayload.getAttemptDate()), attemptResponsePayload.getScore()));
                    }
                }
                return (T) new ContentPoll(
                        contentResponsePayload.getId(),
                        contentResponsePayload.getType(),
                        contentResponsePayload.getName(),
                        contentResponsePayload.getImage(),
                        order.value,
                        contentResponsePayload.getProgress(),
                        contentResponsePayload.getContentPoints(),
                        contentResponsePayload.getUserPoints(),
                        contentResponsePayload.getPrerequisitesList(),
                        FileModel.getFileNameFromUrl(contentResponsePayload.getFile()),
                        contentAttemptsList,
                        contentResponsePayload.getMaxAttempts(),
                        contentResponsePayload.isMandatory(),
                        contentResponsePayload.getConsumablePortion(),
                        contentResponsePayload.getConsumablePortionType(),
                        contentResponsePayload.getDescription(),
                        contentResponsePayload.getCheckpoint(),
                        getLongFromDateString(contentResponsePayload.getLastUpdate()),
                        DateUtils.getDateFromString(contentResponsePayload.getFinishDate()),
                        contentResponsePayload.getMetadataString()
                );
            case "PDF":
                // PDF takes its slide time from the payload in addition to the file name without
                // extension.
                return (T) new ContentPDF(
                        contentResponsePayload.getId(),
                        contentResponsePayload.getType(),
                        contentResponsePayload.getName(),
                        contentResponsePayload.getImage(),
                        order.value,
                        contentResponsePayload.getProgress(),
                        contentResponsePayload.getContentPoints(),
                        contentResponsePayload.getUserPoints(),
                        contentResponsePayload.getPrerequisitesList(),
                        FileModel.getFileNameFromUrl(contentResponsePayload.getFile()),
                        contentResponsePayload.getSlideTime(),
                        contentResponsePayload.isMandatory(),
                        contentResponsePayload.getConsumablePortion(),
                        contentResponsePayload.getConsumablePortionType(),
                        contentResponsePayload.getDescription(),
                        contentResponsePayload.getCheckpoint(),
                        getLongFromDateString(contentResponsePayload.getLastUpdate()),
                        DateUtils.getDateFromString(contentResponsePayload.getFinishDate()),
                        contentResponsePayload.getMetadataString()
                );
            case "PPT":
                // PPT is built from the same fields as PDF, including the slide time.
                return (T) new ContentPPT(
                        contentResponsePayload.getId(),
                        contentResponsePayload.getType(),
                        contentResponsePayload.getName(),
                        contentResponsePayload.getImage(),
                        order.value,
                        contentResponsePayload.getProgress(),
                        contentResponsePayload.getContentPoints(),
                        contentResponsePayload.getUserPoints(),
                        contentResponsePayload.getPrerequisitesList(),
                        FileModel.getFileNameFromUrl(contentResponsePayload.getFile()),
                        contentResponsePayload.getSlideTime(),
                        contentResponsePayload.isMandatory(),
                        contentResponsePayload.getConsumablePortion(),
                        contentResponsePayload.getConsumablePortionType(),
                        contentResponsePayload.getDescription(),
                        contentResponsePayload.getCheckpoint(),
                        getLongFromDateString(contentResponsePayload.getLastUpdate()),
                        DateUtils.getDateFromString(contentResponsePayload.getFinishDate()),
                        contentResponsePayload.getMetadataString()
                );
            case "HTML":
                // HTML takes the file name without extension and no fields beyond the common set.
                return (T) new ContentHTML(
                        contentResponsePayload.getId(),
                        contentResponsePayload.getType(),
                        contentResponsePayload.getName(),
                        contentResponsePayload.getImage(),
                        order.value,
                        contentResponsePayload.getProgress(),
                        contentResponsePayload.getContentPoints(),
                        contentResponsePayload.getUserPoints(),
                        contentResponsePayload.getPrerequisitesList(),
                        FileModel.getFileNameFromUrl(contentResponsePayload.getFile()),
                        contentResponsePayload.isMandatory(),
                        contentResponsePayload.getConsumablePortion(),
                        contentResponsePayload.getConsumablePortionType(),
                        contentResponsePayload.getDescription(),
                        contentResponsePayload.getCheckpoint(),
                        getLongFromDateString(contentResponsePayload.getLastUpdate()),
                        DateUtils.getDateFromString(contentResponsePayload.getFinishDate()),
                        contentResponsePayload.getMetadataString()
                );
            case "EPUB":
                // EPUB also carries the spine index and spine progress, which are passed right
                // after the description.
                return (T) new ContentEpub(
                        contentResponsePayload.getId(),
                        contentResponsePayload.getType(),
                        contentResponsePayload.getName(),
                        contentResponsePayload.getImage(),
                        order.value,
                        contentResponsePayload.getProgress(),
                        contentResponsePayload.getContentPoints(),
                        contentResponsePayload.getUserPoints(),
                        contentResponsePayload.getPrerequisitesList(),
                        FileModel.getFileNameFromUrl(contentResponsePayload.getFile()),
                        contentResponsePayload.isMandatory(),
                        contentResponsePayload.getConsumablePortion(),
                        contentResponsePayload.getConsumablePortionType(),
                        contentResponsePayload.getDescription(),
                        contentResponsePayload.getSpineIndex(),
                        contentResponsePayload.getSpineProgress(),
                        contentResponsePayload.getCheckpoint(),
                        getLongFromDateString(contentResponsePayload.getLastUpdate()),
                        DateUtils.getDateFromString(contentResponsePayload.getFinishDate()),
                        contentResponsePayload.getMetadataString()
                );
            case "TEXT":
                // TEXT is the only leaf case that passes no file name at all.
                return (T) new ContentText(
                        contentResponsePayload.getId(),
                        contentResponsePayload.getType(),
                        contentResponsePayload.getName(),
                        contentResponsePayload.getImage(),
                        order.value,
                        contentResponsePayload.getProgress(),
                        contentResponsePayload.getContentPoints(),
                        contentResponsePayload.getUserPoints(),
                        contentResponsePayload.getPrerequisitesList(),
                        contentResponsePayload.isMandatory(),
                        contentResponsePayload.getConsumablePortion(),
                        contentResponsePayload.getConsumablePortionType(),
                        contentResponsePayload.getDescription(),
                        contentResponsePayload.getCheckpoint(),
                        getLongFromDateString(contentResponsePayload.getLastUpdate()),
                        DateUtils.getDateFromString(contentResponsePayload.getFinishDate()),
                        contentResponsePayload.getMetadataString()
                );
            case "AUDIO":
                // AUDIO keeps the file extension like VIDEO, and passes the constant true after
                // the last-update value whatever the payload holds.
                return (T) new ContentAudio(
                        contentResponsePayload.getId(),
                        contentResponsePayload.getType(),
                        contentResponsePayload.getName(),
                        contentResponsePayload.getImage(),
                        order.value,
                        contentResponsePayload.getProgress(),
                        contentResponsePayload.getContentPoints(),
                        contentResponsePayload.getUserPoints(),
                        contentResponsePayload.getPrerequisitesList(),
                        FileModel.getFileNameWithExtensionFromUrl(contentResponsePayload.getFile()),
                        contentResponsePayload.isMandatory(),
                        contentResponsePayload.getConsumablePortion(),
                        contentResponsePayload.getConsumablePortionType(),
                        contentResponsePayload.getDescription(),
                        contentResponsePayload.getCheckpoint(),
                        getLongFromDateString(contentResponsePayload.getLastUpdate()),
                        true,
                        DateUtils.getDateFromString(contentResponsePayload.getFinishDate()),
                        contentResponsePayload.getMetadataString()
                );
            case "PERIODICAL":
                // PERIODICAL is built like the TASK case, with payload order, converted children
                // and the same status index lookup, plus getBrand() passed just before the finish
                // date.
                return (T) new ContentTaskPeriodical(
                        contentResponsePayload.getId(),
                        contentResponsePayload.getType(),
                        contentResponsePayload.getName(),
                        contentResponsePayload.getImage(),
                        contentResponsePayload.getOrder(),
                        contentResponsePayload.getProgress(),
                        contentResponsePayload.getContentPoints(),
                        contentResponsePayload.getUserPoints(),
                        contentResponsePayload.getPrerequisitesList(),
                        UserContentResponsePayload.toObjectList(contentResponsePayload.getContentResponsePayloads(), order),
                        contentResponsePayload.getSectionList(),
                        CONTENT_STATUS.values[contentResponsePayload.getStatus()],
                        DateUtils.getDateFromString(contentResponsePayload.getExpiration()),
                        DateUtils.getDateFromString(contentResponsePayload.getCreatedAt()),
                        DateUtils.getDateFromString(contentResponsePayload.getAssignDate()),
                        contentResponsePayload.getIdTaskReference(),
                        contentResponsePayload.isMandatory(),
                        contentResponsePayload.getCategoryList(),
                        contentResponsePayload.getConsumablePortion(),
                        contentResponsePayload.getConsumablePortionType(),
                        contentResponsePayload.getDescription(),
                        contentResponsePayload.getCheckpoint(),
                        getLongFromDateString(contentResponsePayload.getLastUpdate()),
                        contentResponsePayload.getBrand(),
                        DateUtils.getDateFromString(contentResponsePayload.getFinishDate()),
                        contentResponsePayload.getMetadataString()
                );
            case "EVALUATION":
                // Attempts are copied exactly as in the POLL case: null when absent, otherwise one
                // ContentAttempts per payload attempt.
                ArrayList<ContentAttempts> contentEvaluationAttemptsList = null;
                if (contentResponsePayload.getEvaluationAttemptResponsePayloads() != null) {
                    contentEvaluationAttemptsList = new ArrayList<>();
                    for (EvaluationAttemptResponsePayload attemptResponsePayload : contentResponsePayload.getEvaluationAttemptResponsePayloads()) {
                        contentEvaluationAttemptsList.add(new ContentAttempts(DateUtils.getDateFromString(attemptResponsePayload.getAttemptDate()), attemptResponsePayload.getScore()));
                    }
                }
                // When no score rules are present, the evaluation gets a score of 0 and no
                // certificate. Otherwise both values come from the rules payload, whose mandatory
                // flag is used as the certificate flag.
                int evaluationScoreRules = 0;
                boolean mustCreateCertificate = false;
                if (contentResponsePayload.getEvaluationScoreRulesResponsePayload() != null) {
                    // The rule score is passed to ContentEvaluation after the maximum attempts,
                    // followed by the certificate flag.
                    evaluationScoreRules = contentResponsePayload.getEvaluationScoreRulesResponsePayload().getScore();
                    mustCreateCertificate = contentResponsePayload.getEvaluationScoreRulesResponsePayload().isMandatory();
                }
                return (T) new ContentEvaluation(
                        contentResponsePayload.getId(),
                        contentResponsePayload.getType(),
                        contentResponsePayload.getName(),
                        contentResponsePayload.getImage(),
                        order.value,
                        contentResponsePayload.getProgress(),
                        contentResponsePayload.getContentPoints(),
                        contentResponsePayload.getUserPoints(),
                        contentResponsePayload.getPrerequisitesList(),
                        FileModel.getFileNameFromUrl(contentResponsePayload.getFile()),
                        contentEvaluationAttemptsList,
                        contentResponsePayload.getMaxAttempts(),
                        evaluationScoreRules,
                        mustCreateCertificate,
                        contentResponsePayload.isMandatory(),
                        contentResponsePayload.getConsumablePortion(),
                        contentResponsePayload.getConsumablePortionType(),
                        contentResponsePayload.getDescription(),
                        contentResponsePayload.getCheckpoint(),
                        getLongFromDateString(contentResponsePayload.getLastUpdate()),
                        DateUtils.getDateFromString(contentResponsePayload.getFinishDate()),
                        contentResponsePayload.getMetadataString()
                );
            case "UNKNOWN":
                // UNKNOWN builds a plain Content from the common fields, with the shared counter
                // as its order, so a payload explicitly typed as unknown still yields an object.
                return (T) new Content(
                        contentResponsePayload.getId(),
                        contentResponsePayload.getType(),
                        contentResponsePayload.getName(),
                        contentResponsePayload.getImage(),
                        order.value,
                        contentResponsePayload.getProgress(),
                        contentResponsePayload.getContentPoints(),
                        contentResponsePayload.getUserPoints(),
                        contentResponsePayload.getPrerequisitesList(),
                        contentResponsePayload.isMandatory(),
                        contentResponsePayload.getConsumablePortion(),
                        contentResponsePayload.getConsumablePortionType(),
                        contentResponsePayload.getDescription(),
                        contentResponsePayload.getCheckpoint(),
                        getLongFromDateString(contentResponsePayload.getLastUpdate()),
                        DateUtils.getDateFromString(contentResponsePayload.getFinishDate()),
                        contentResponsePayload.getMetadataString()
                );
            // Any other type string yields null; if the payload was mandatory, the counter has
            // already moved above.
            default:
                return null;
        }
    }

    /**
     * Returns null when the content is null or its user points list is null or empty, so the
     * caller gets no payload at all rather than one with an empty list. Otherwise each UserPoints
     * becomes one UserGamificationPayload, in list order.
     */
    public static GamificationPayload toGamification(Content content) {
        if (content != null && content.getUserPointsList() != null && !content.getUserPointsList().isEmpty()) {
            // A new list is built on each call, and the returned payload is built from that list.
            List<UserGamificationPayload> userGamificationPayloads = new ArrayList<>();
            for (UserPoints userPoints : content.getUserPointsList()) {
                // Each entry carries the type id, the points and the declared name of the type
                // enum constant. Enum.name() is final, so any toString override has no effect, and
                // a null type would throw NullPointerException here.
                userGamificationPayloads.add(new UserGamificationPayload(userPoints.getTypeId(), userPoints.getPoints(), userPoints.getType().name()));
            }
            return new GamificationPayload(userGamificationPayloads);
        }
        return null;
    }

}
