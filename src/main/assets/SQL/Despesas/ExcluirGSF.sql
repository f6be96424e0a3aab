DELETE FROM gsf WHERE idgasto = :idgasto AND date(data, 'start of month') = date(:data, 'start of month')
