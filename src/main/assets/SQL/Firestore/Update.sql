UPDATE firestore SET status = :STATUS, retry_count = :RETRY_COUNT, document_id = :DOCUMENT_ID WHERE sequence = :SEQUENCE
