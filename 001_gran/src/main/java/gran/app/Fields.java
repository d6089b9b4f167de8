/*
 * Declares the string keys used across the app for entity attributes, such as tasks, categories,
 * statuses, priorities, resolutions, user-defined fields, users and workflows. Each value is a
 * lowercase entity_attribute string, and the constants are grouped by the entity prefix in their
 * names. The interface holds only these constants and no methods.
 */
package gran.app;

/**
 * Every field is implicitly public, static and final, so a class can implement Fields to use the
 * names unqualified, or refer to them as Fields.TASK_ID. Constant names do not always match their
 * values. USER_VISITED holds "user_last_visited", MESSAGE_HOURS holds "message_hrs", and the
 * LONMGTEXT constants hold values beginning with "longtext". When tracing where a key is used,
 * search by value as well as by name. Changing a value changes the key for every user of the
 * constant, so any code or data that matches on the old literal string will no longer match.
 */
public interface Fields {
    // --------------------------------------- --------------------------------------- FIELDS
    public static final String
        TASK_ID = "task_id",
        TASK_SHORTNAME = "task_shortname",
        TASK_NAME = "task_name",
        TASK_SUBMITDATE = "task_submitdate",
        TASK_UPDATEDATE = "task_updatedate",
        TASK_CLOSEDATE = "task_closedate",
        TASK_DESCRIPTION = "task_description",
        TASK_ABUDGET = "task_abudget",
        TASK_BUDGET = "task_budget",
        TASK_DEADLINE = "task_deadline",
        TASK_NUMBER = "task_number",
        
        CATEGORY_ID = "category_id",
        CATEGORY_NAME = "category_name",
        CATEGORY_ISPROJECT = "category_isproject",
        
        CPRSTATUS_ID = "cprstatus_id",
        CPRSTATUS_TYPE = "cprstatus_type",
        
        EMAILTYPE_ID = "emailtype_id",
        EMAILTYPE_NAME = "emailtype_name",
    
        FILTER_ID = "filter_id",
        FILTER_NAME = "filter_name",
        FILTER_DESCRIPTION = "filter_description",
        FILTER_ACTIVE = "filter_active",
        FILTER_PRIV = "filter_priv",
        
        FVALUE_ID = "fvalue_id",
        FVALUE_KEY = "fvalue_key",
        FVALUE_VALUE = "fvalue_value",
        
        LONMGTEXT_ID = "longtext_id",
        LONMGTEXT_ORDER = "longtext_order",
        LONMGTEXT_VALUE = "longtext_value",
        
        MESSAGE_ID = "message_id",
        MESSAGE_DESCRIPTION = "message_description",
        MESSAGE_TIME = "message_time",
        MESSAGE_HOURS = "message_hrs",
        
        MPRSTATUS_ID = "mprstatus_id",
        MPRSTATUS_TYPE = "mprstatus_type",
        
        MSTATUS_ID = "mstatus_id",
        MSTATUS_NAME = "mstatus_name",
        MSTATUS_DESCRIPTION = "mstatus_description",
        MSTATUS_ISDEFAULT = "mstatus_isdefault",
        
        PRIORITY_ID = "priority_id",
        PRIORITY_NAME = "priority_name",
        PRIORITY_DESCRIPTION = "priority_description",
        PRIORITY_ORDER = "priority_order",
        PRIORITY_DEF = "priority_def",
        
        PRSTATUS_ID = "prstatus_id",
        PRSTATUS_NAME = "prstatus_name",
    
        PRUSER_ID = "pruser_id",
        PRUSER_ACL = "pruser_acl",
        
        RESOLUTION_ID = "resolution_id",
        RESOLUTION_NAME = "resolution_name",
        RESOLUTION_ISDEFAULT = "resolution_isdefault",
        
        ROLE_ID = "role_id",
        ROLE_NAME = "role_name",
        ROLE_DESCRIPTION = "role_description",
        
        STATUS_ID = "status_id",
        STATUS_NAME = "status_name",
        STATUS_ISSTART = "status_isstart",
        STATUS_ISFINISH = "status_isfinish",
        STATUS_COLOR = "status_color",
        
        UDF_ID = "udf_id",
        UDF_CAPTION = "udf_caption",
        UDF_ORDER = "udf_order",
        UDF_DEF = "udf_def",
        UDF_REQUIRED = "udf_required",
        UDF_TYPE = "udf_type",
        UDF_VISIBLE = "udf_visible",
        UDF_MAIL = "udf_mail",
        
        UDFLIST_ID = "udflist_id",
        UDFLIST_VAL = "udflist_val",
        UDFLIST_ORDER = "udflist_order",
    
        UDFVAL_ID = "udfval_id",
        UDFVAL_STR = "udfval_str",
        UDFVAL_NUM = "udfval_num",
        UDFVAL_DAT = "udfval_dat",
        
        USER_ID = "user_id",
        USER_LOGIN = "user_login",
        USER_PASSWORD = "user_password",
        USER_NAME = "user_name",
        USER_TEL = "user_tel",
        USER_EMAIL = "user_email",
        USER_SMSMAIL = "user_smsmail",
        USER_ACTIVE = "user_active",
        USER_SERVICE = "user_service",
        USER_LOCALE = "user_locale",
        USER_TIMEZONE = "user_timezone",
        USER_VISITED = "user_last_visited",
        USER_CHILD_ALLOWED = "user_child_allowed",
        USER_EXPIREDATE = "user_expiredate",
        USER_COMPANY = "user_company",
        
        WORKFLOW_ID = "workflow_id",
        WORKFLOW_NAME = "workflow_name";

}
