INSERT INTO firestore (priority, document_id, command_type, command_id, command_data, status, retry_count)
VALUES (:priority, :document_id, :command_type, :command_id, :command_data, :status, :retry_count)
