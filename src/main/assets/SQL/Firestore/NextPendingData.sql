SELECT sequence AS SEQUENCE, command_type AS COMMAND_TYPE, ifnull(priority, 0) AS PRIORITY, document_id AS DOCUMENT_ID,
       command_id AS COMMAND_ID, command_data AS COMMAND_DATA, status AS STATUS, ifnull(retry_count, 0) AS RETRY_COUNT
  FROM firestore
 WHERE status = 'PE' AND command_type = :command_type {params}
 ORDER BY priority DESC, sequence
 LIMIT 1
